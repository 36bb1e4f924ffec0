/*
 * The draw button asks the server for a lottery result and, on success, shows
 * NineLotteryResultDialog with the amount. Accepting the prize dismisses this fragment as well.
 * However the result dialog closes, it calls the page listener's onWakeUp, which the caller must
 * set through setOnPageListener to be told.
 */
package com.garrilix.feed.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.ChatGroupPageListener
import com.garrilix.common.network.Status
import com.garrilix.common.network.TaskApi
import com.garrilix.feed.R
import com.garrilix.feed.ui.dialog.NineLotteryResultDialog
import kotlinx.coroutines.launch

/** The nine-grid lottery of the chat group's cash task; after a prize the chat page reloads. */
class NineLotteryFragment : DialogFragment() {
    /**
     * Stays null until setOnPageListener is called; onWakeUp is then skipped.
     */
    private var listener: ChatGroupPageListener? = null

    fun setOnPageListener(listener: ChatGroupPageListener) {
        this.listener = listener
    }

    fun show(manager: FragmentManager) = show(manager, "NineLotteryFragment")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_nine_lottery, container, false).apply {
            findViewById<View>(R.id.btn_draw).setOnClickListener { draw() }
        }

    /** The server pays a prize from its table and uses up the watched videos, or says why not. */
    private fun draw() {
        // The request runs in the fragment's lifecycleScope, so a draw still pending when the
        // fragment is destroyed is cancelled.
        lifecycleScope.launch {
            val result = ApiClient.request { ApiClient.service(TaskApi::class.java).lottery() }
            // A failed draw only shows a toast and leaves the grid open, so draw can be tapped
            // again.
            if (result.status != Status.SUCCESS) return@launch ToastHelper.show(result.message ?: "抽奖失败")
            val dialog = NineLotteryResultDialog(requireActivity(), result.data?.amount.orEmpty()) { dismiss() }
            // onWakeUp fires on accept and on close alike.
            dialog.setOnDismissListener { listener?.onWakeUp() }
            dialog.show()
        }
    }

    companion object {
        fun newInstance() = NineLotteryFragment()
    }
}
