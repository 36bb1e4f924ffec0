/*
 * Confirmation page for logging out, built on the shared confirm layout whose title, tip and
 * OK-button texts it sets. Cancel only closes the host activity. OK starts the server logout and,
 * depending on its result, clears the local account and closes the activity.
 */
package com.garrilix.common.destroy

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.SettingApi
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import kotlinx.coroutines.launch
import unnamed.UserManager

/** Asks before logging out; confirm logs out on the server and here, then closes the page. */
class LogOutFragment : Fragment(R.layout.dialog_setting_confirm) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.confirm_title).text = "退出登录"
        view.findViewById<TextView>(R.id.confirm_tip).text = "退出后将清除本机的账号信息，需重新登录才能继续领红包和提现。"
        view.findViewById<TextView>(R.id.confirm_ok).text = "确认退出"
        view.findViewById<View>(R.id.confirm_cancel).setOnClickListener { activity?.finish() }
        view.findViewById<View>(R.id.confirm_ok).setOnClickListener {
            // The request runs in the fragment's lifecycleScope, so it is cancelled if the
            // fragment is destroyed before the answer arrives.
            lifecycleScope.launch {
                val result = ApiClient.request { ApiClient.service(SettingApi::class.java).logout() }
                // On any error, whether refused or a failed connection, the local account stays
                // and the page stays open, so the user can press OK again.
                if (result.status != Status.SUCCESS) return@launch
                // Local data is cleared only after the server has accepted the logout, which keeps
                // both sides in step.
                UserManager.logout()
                activity?.finish()
            }
        }
    }
}
