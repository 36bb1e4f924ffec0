/*
 * Stand-in for XPopup's BasePopupView: a popup shown in an android.app.Dialog. Member names are the
 * ones this project calls: ᛍ() sets up the content before layout, ϛ() runs once the content exists,
 * ᛡ() dismisses, ݏ() is told of the dismissal, Ρ() says whether it is dismissed, ऄ is the dialog.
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
    var ऄ: Dialog? = null
    lateinit var popupContentView: View
    private var created = false
    private var dismissed = true

    /** Builds the popup's content view, inside the dialog's full-screen root. */
    protected abstract fun createContent(context: Context, root: FrameLayout): View

    open fun ᛍ() {}

    open fun ϛ() {}

    open fun ݏ() {}

    open fun onDestroy() {}

    open fun getPopupGravity(): Int = Gravity.CENTER

    fun show(): BasePopupView {
        val context = popupContext ?: throw IllegalStateException("XPopup.Builder(context).asCustom(popup) first")
        if (!created) {
            created = true
            val root = FrameLayout(context)
            root.setOnClickListener { ᛡ() }
            popupContentView = createContent(context, root)
            popupContentView.isClickable = true
            ᛍ()
            val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(root, ViewGroup.LayoutParams(-1, -1))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setOnDismissListener {
                dismissed = true
                ݏ()
            }
            ऄ = dialog
            ϛ()
        }
        dismissed = false
        ऄ?.show()
        return this
    }

    fun ᛡ() {
        if (dismissed) return
        ऄ?.dismiss()
    }

    fun Ρ(): Boolean = dismissed

    fun requestFocus(): Boolean = if (created) popupContentView.requestFocus() else false
}
