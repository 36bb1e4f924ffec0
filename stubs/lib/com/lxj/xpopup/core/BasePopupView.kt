/*
 * Stand-in for XPopup's BasePopupView: a popup shown in an android.app.Dialog, with the members this
 * project calls: initPopupContent() sets up the content before layout, onCreate() runs once the
 * content exists, dismiss() dismisses, onDismiss() is told of the dismissal, isDismiss() says
 * whether it is dismissed, dialog is the hosting dialog.
 */
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BasePopupView(context: Context?) {
    var popupContext: Context? = context
    var dialog: Dialog? = null
    lateinit var popupContentView: View
    private var created = false
    private var dismissed = true

    /** Builds the popup's content view, inside the dialog's full-screen root. */
    protected abstract fun createContent(context: Context, root: FrameLayout): View

    open fun initPopupContent() {}

    open fun onCreate() {}

    open fun onDismiss() {}

    open fun onDestroy() {}

    open fun getPopupGravity(): Int = Gravity.CENTER

    fun show(): BasePopupView {
        val context = popupContext ?: throw IllegalStateException("XPopup.Builder(context).asCustom(popup) first")
        if (!created) {
            created = true
            val root = FrameLayout(context)
            root.setOnClickListener { dismiss() }
            popupContentView = createContent(context, root)
            popupContentView.isClickable = true
            initPopupContent()
            val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(root, ViewGroup.LayoutParams(-1, -1))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setOnDismissListener {
                dismissed = true
                onDismiss()
            }
            this.dialog = dialog
            onCreate()
        }
        dismissed = false
        dialog?.show()
        return this
    }

    fun dismiss() {
        if (dismissed) return
        dialog?.dismiss()
    }

    fun isDismiss(): Boolean = dismissed

    fun requestFocus(): Boolean = if (created) popupContentView.requestFocus() else false
}
