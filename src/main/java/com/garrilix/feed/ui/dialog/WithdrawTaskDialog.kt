package com.garrilix.feed.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garrilix.feed.R
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import unnamed.ChatGroupNavigator
import unnamed.SingleClick

/** Withdrawing waits for the red-packet task: it says how many envelopes are left and leads to the first group, if one is given. */
class WithdrawTaskDialog(
    private val activity: Activity,
    private val leftCount: Int,
    private val firstItemType: Int,
    private val firstItemName: String
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_withdraw_task)
        // Through WithdrawEntryHelper, leftCount is totalNum minus lqNum, so it is at least 1.
        findViewById<TextView>(R.id.tv_content).text = "再领取${leftCount}个红包即可提现"
        findViewById<View>(R.id.btn_go).setOnClickListener(`WithdrawTaskDialog$1`(this))
    }

    /**
     * The dialog closes whether or not a group follows.
     */
    fun openFirstGroup() {
        dismiss()
        // Type 0 is no group (the chat page gives none): the user stays where they are.
        if (firstItemType != 0) ChatGroupNavigator.open(activity, firstItemType, firstItemName)
    }

    companion object {
        /**
         * A new dialog is built on every call.
         */
        fun show(activity: Activity, leftCount: Int, firstItemType: Int, firstItemName: String) =
            WithdrawTaskDialog(activity, leftCount, firstItemType, firstItemName).show()
    }
}

/**
 * The button's listener as AspectJ wove it, with no weaver here: onClick(view) makes the join point
 * and enters through Closure2; onClickAlt is the body inside the @SingleClick advice, which proceeds
 * through Closure1 to the static onClick, the click's own body.
 */
class `WithdrawTaskDialog$1`(val dialog: WithdrawTaskDialog) : View.OnClickListener {
    @SingleClick
    override fun onClick(view: View) {
        val args = arrayOf<Any?>(this, view, Factory.makeJP(null, this, this, view))
        WithdrawTaskDialog1Closure2(args).call(args)
    }

    companion object {
        /**
         * This is the go button's own click body: it leaves the dialog for the first group.
         */
        @JvmStatic fun onClick(self: `WithdrawTaskDialog$1`, view: View, joinPoint: JoinPoint) = self.dialog.openFirstGroup()

        @JvmStatic fun onClickAlt(self: `WithdrawTaskDialog$1`, view: View, joinPoint: JoinPoint) =
            WithdrawTaskDialog1Closure1(arrayOf(self, view, joinPoint)).singleClick()
    }
}
