/*
 * Stand-in for XPopup's CenterPopupView: inflates getImplLayoutId() into a centred box at most
 * getMaxWidth() wide (0: no limit); contentView is that inflated view.
 */
package com.lxj.xpopup.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

open class CenterPopupView(context: Context?) : BasePopupView(context) {
    lateinit var contentView: View

    open fun getImplLayoutId(): Int = 0

    open fun getMaxWidth(): Int = 0

    override fun createContent(context: Context, root: FrameLayout): View {
        val box = FrameLayout(context)
        contentView = LayoutInflater.from(context).inflate(getImplLayoutId(), box, false)
        box.addView(contentView)
        val width = if (getMaxWidth() > 0) getMaxWidth() else ViewGroup.LayoutParams.WRAP_CONTENT
        root.addView(box, FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, getPopupGravity()))
        return box
    }
}
