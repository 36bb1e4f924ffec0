package unnamed

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.webview.WebViewActivity

/** Tells of a newer version and what it brings; the update button opens its download page. */
class UpdateDialog {
    fun show(fragment: Fragment, info: UpdateInfoBean) {
        // requireActivity throws when the fragment is not attached, so call this only while it is.
        val activity = fragment.requireActivity()
        AlertDialog.Builder(activity)
            .setTitle("发现新版本 v${info.versionName}")
            .setMessage(info.content)
            .setPositiveButton("立即更新") { _, _ -> WebViewActivity.start(activity, info.url, "版本更新", true) }
            .setNegativeButton("以后再说", null)
            .show()
    }
}
