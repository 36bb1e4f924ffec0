package unnamed

import android.app.Activity
import com.garrilix.feed.ui.dialog.ADPlanRedPaperDialog

object TaskIds {
    const val SMALL_RED_PACKET = 10016
}

object TaskHelper {
    /** Offers the task's award: a red envelope opened by watching a reward ad. */
    fun showTaskAward(activity: Activity?, taskId: Int) {
        activity ?: return
        ADPlanRedPaperDialog(activity, taskId).show()
    }
}
