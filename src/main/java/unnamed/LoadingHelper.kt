package unnamed

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

/** One loading notice at a time, over the activity that asked for it. */
object LoadingHelper {
    private var dialog: Dialog? = null

    fun show(activity: Activity, msg: String) {
        // Any notice still open is dismissed first, so at most one shows.
        hide()
        dialog = Dialog(activity).apply {
            setContentView(TextView(activity).apply {
                text = msg
                setPadding(60, 40, 60, 40)
            })
            // Not cancelable: only hide() removes it.
            setCancelable(false)
            show()
        }
    }

    fun hide() {
        dialog?.dismiss()
        dialog = null
    }
}
