/*
 * Shows the drawn prize with two buttons, each wired through a @SingleClick listener class. Accept
 * calls accept, which dismisses the dialog and then runs onAccept. Close only dismisses. A dismiss
 * listener set by the caller therefore fires on both paths.
 */
package com.garrilix.feed.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garrilix.feed.R
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import unnamed.SingleClick

/** The nine-grid's prize: accepting it leaves the lottery (onAccept), closing stays on it. */
class NineLotteryResultDialog(activity: Activity, private val amount: String, private val onAccept: () -> Unit) :
    Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_nine_lottery_result)
        // The amount is shown as given, unformatted, followed by the currency character.
        findViewById<TextView>(R.id.tv_amount).text = "${amount}元"
        findViewById<View>(R.id.btn_accept).setOnClickListener(`NineLotteryResultDialog$1`(this))
        findViewById<View>(R.id.btn_close).setOnClickListener(`NineLotteryResultDialog$2`(this))
    }

    fun accept() {
        // In NineLotteryFragment, onAccept dismisses the lottery fragment, so accepting closes
        // both this dialog and the grid.
        dismiss()
        onAccept()
    }
}

/** The accept button's woven listener (see WithdrawTaskDialog$1). */
class `NineLotteryResultDialog$1`(val dialog: NineLotteryResultDialog) : View.OnClickListener {
    @SingleClick
    override fun onClick(view: View) {
        // The join point carries this listener as this and target and the view as its argument.
        val args = arrayOf<Any?>(this, view, Factory.makeJP(null, this, this, view))
        NineLotteryResultDialog1Closure2(args).call(args)
    }

    companion object {
        /**
         * The accept button's own click body.
         */
        @JvmStatic fun onClick(self: `NineLotteryResultDialog$1`, view: View, joinPoint: JoinPoint) = self.dialog.accept()

        @JvmStatic fun onClickAlt(self: `NineLotteryResultDialog$1`, view: View, joinPoint: JoinPoint) =
            NineLotteryResultDialog1Closure1(arrayOf(self, view, joinPoint)).singleClick()
    }
}

class `NineLotteryResultDialog$2`(val dialog: NineLotteryResultDialog) : View.OnClickListener {
    @SingleClick
    override fun onClick(view: View) {
        val args = arrayOf<Any?>(this, view, Factory.makeJP(null, this, this, view))
        NineLotteryResultDialog2Closure2(args).call(args)
    }

    companion object {
        /**
         * The close button's click body: dismiss only, so onAccept is not called.
         */
        @JvmStatic fun onClick(self: `NineLotteryResultDialog$2`, view: View, joinPoint: JoinPoint) = self.dialog.dismiss()

        @JvmStatic fun onClickAlt(self: `NineLotteryResultDialog$2`, view: View, joinPoint: JoinPoint) =
            NineLotteryResultDialog2Closure1(arrayOf(self, view, joinPoint)).singleClick()
    }
}
