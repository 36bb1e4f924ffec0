/*
 * An XPopup centre popup on dialog_setting_confirm. Cancel only dismisses.
 */
package com.garrilix.feed.ui.dialog

import android.app.Activity
import android.view.View
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView

/** Asks before withdrawing the privacy consent; confirm runs onConfirm. */
class WithdrawPrivacyDialog(context: Activity, private val onConfirm: () -> Unit) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.dialog_setting_confirm

    /**
     * The listeners are set in onCreate, once contentView has been inflated.
     */
    override fun onCreate() {
        contentView.findViewById<View>(R.id.confirm_cancel).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.confirm_ok).setOnClickListener {
            // The popup is dismissed before onConfirm runs.
            dismiss()
            onConfirm()
        }
    }
}
