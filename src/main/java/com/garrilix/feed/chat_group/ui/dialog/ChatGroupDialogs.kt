/*
 * XPopup popups for the chat group. ChatGroupTipPopup is the base: it sets the tip text, shows a
 * button only when given a label, and routes clicks to the overridable onOk and onOther. The
 * red-arrived dialog and the withdraw tip build on it, and the former animates toward the money
 * region before dismissing. The input dialog sits at the bottom at screen width and passes text
 * changes and sends to callbacks. Each show() helper does nothing for a null activity.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import java.math.BigDecimal

/** A tip with up to two buttons; a button closes it unless overridden. */
open class ChatGroupTipPopup(context: Context, private val tip: String, private val ok: String? = null, private val other: String? = null) :
    CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.layout_chat_group_tip

    override fun onCreate() {
        contentView.findViewById<TextView>(R.id.tv_tip).text = tip
        button(R.id.btn_ok, ok, ::onOk)
        button(R.id.btn_other, other, ::onOther)
    }

    /**
     * Returns the configured TextView, or null when text is null; in that case the button keeps
     * the layout's own visibility and gets no click handler here.
     */
    private fun button(id: Int, text: String?, click: () -> Unit) = text?.let {
        contentView.findViewById<TextView>(id).apply {
            this.text = it
            visibility = View.VISIBLE
            setOnClickListener { click() }
        }
    }

    /**
     * Subclasses override these to act instead of just closing; ChatGroupRedArrivedDialog
     * overrides both.
     */
    open fun onOk() = dismiss()

    open fun onOther() = dismiss()
}

/** The text box over the input bar: each change goes to onInputText, send to onSendClick. */
class ChatGroupInputDialog(context: Context, private val onInputText: (String) -> Unit, private val onSendClick: (String) -> Unit) :
    CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_chat_group_input

    /**
     * Capping the width at the screen width, together with bottom gravity, lets the box span the
     * screen like the input bar it covers.
     */
    override fun getMaxWidth() = popupContext!!.resources.displayMetrics.widthPixels

    override fun getPopupGravity() = Gravity.BOTTOM

    override fun onCreate() {
        val edit = contentView.findViewById<EditText>(R.id.et_input)
        // Fires on every edit, including the clearing setText below, so onInputText also receives
        // the cleared text after a send.
        edit.doAfterTextChanged { onInputText(it.toString()) }
        contentView.findViewById<View>(R.id.btn_send).setOnClickListener {
            // onSendClick is called even for blank text. Only non-blank text clears the box and
            // closes it, so a blank send leaves the dialog open.
            onSendClick(edit.text.toString())
            if (edit.text.isNotBlank()) {
                edit.setText("")
                dismiss()
            }
        }
    }

    companion object {
        fun show(activity: Activity?, onInputText: (String) -> Unit, onSendClick: (String) -> Unit): BasePopupView? =
            activity?.let { XPopup.Builder(it).asCustom(ChatGroupInputDialog(it, onInputText, onSendClick)).show() }
    }
}

/** A claimed amount: taking it flies it up into the money region; withdraw goes on to withdrawing. */
class ChatGroupRedArrivedDialog(
    context: Context, tip: String, private val moneyRegionTop: Int,
    private val positionCallback: () -> Unit, private val closeCallback: () -> Unit
) : ChatGroupTipPopup(context, tip, context.getString(R.string.chat_group_take), context.getString(R.string.chat_group_withdraw)) {
    /**
     * Set only by the withdraw button, so onDismiss can tell it apart from taking the money or
     * closing in any other way.
     */
    private var toWithdraw = false

    override fun onOk() {
        // Uses the popup's top in window coordinates: with moneyRegionTop 200 and the view at 900,
        // it slides up 700 px while shrinking to a fifth, then dismisses.
        val location = IntArray(2).also { contentView.getLocationInWindow(it) }
        contentView.animate().translationY((moneyRegionTop - location[1]).toFloat()).scaleX(0.2f).scaleY(0.2f)
            .setDuration(400).withEndAction { dismiss() }
    }

    override fun onOther() {
        toWithdraw = true
        dismiss()
    }

    /** However it closes, the money has arrived. */
    override fun onDismiss() {
        positionCallback()
        // closeCallback runs only after the withdraw button, and always after positionCallback.
        if (toWithdraw) closeCallback()
    }

    companion object {
        fun show(
            activity: Activity?, userMoney: String, money: String, moneyRegionTop: Int,
            positionCallback: () -> Unit, closeCallback: () -> Unit
        ) {
            activity ?: return
            // BigDecimal adds exactly, so userMoney "1.20" plus money "0.35" shows a new total of
            // 1.55. Both strings must be plain numbers, or the BigDecimal constructor throws.
            val tip = activity.getString(R.string.chat_group_red_arrived, money, BigDecimal(userMoney).add(BigDecimal(money)).toPlainString())
            XPopup.Builder(activity).asCustom(ChatGroupRedArrivedDialog(activity, tip, moneyRegionTop, positionCallback, closeCallback)).show()
        }
    }
}

/** The videos the cash lottery still needs, and the payouts left today. */
object ChatGroupMoneyWithdrawTipDialog {
    fun show(activity: Activity?, remainVideoNum: Int, syDkNum: Int) {
        activity ?: return
        // remainVideoNum and syDkNum fill the string's two placeholders in that order. The only
        // button is the "know" label, and it just closes.
        val tip = activity.getString(R.string.chat_group_withdraw_tip, remainVideoNum, syDkNum)
        XPopup.Builder(activity).asCustom(ChatGroupTipPopup(activity, tip, activity.getString(R.string.chat_group_know))).show()
    }
}
