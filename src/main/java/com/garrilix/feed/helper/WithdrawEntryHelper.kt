package com.garrilix.feed.helper

import android.app.Activity
import androidx.fragment.app.Fragment
import com.common.withdraw.tixian.WithdrawDialogFragment
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog

/** Withdrawing waits for the red-packet task (lqNum of totalNum claimed), then opens the withdraw dialog. */
class WithdrawEntryHelper {

    /** The dialog shows the server's money, not userMoney; callback runs after each paid withdrawal. */
    fun showWithdraw(activity: Activity?, fragment: Fragment, userMoney: Double, totalNum: Int, lqNum: Int,
                     firstItemType: Int = 0, firstItemName: String = "", callback: () -> Unit = {}) {
        // Without an activity nothing is shown.
        activity ?: return
        // With lqNum 3 and totalNum 5, the task dialog says 2 envelopes are left. At or past
        // totalNum, the withdraw dialog opens instead.
        if (lqNum < totalNum) {
            WithdrawTaskDialog.show(activity, totalNum - lqNum, firstItemType, firstItemName)
        } else {
            // The dialog lives in the fragment's child manager, tied to that fragment.
            WithdrawDialogFragment().apply { onSuccess = callback }.show(fragment.childFragmentManager, "withdraw")
        }
    }

    companion object {
        val instance = WithdrawEntryHelper()
    }
}
