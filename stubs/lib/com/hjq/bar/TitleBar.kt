/*
 * Stand-in for the TitleBar library (com.hjq.bar), which no registry here serves: a bar with a back
 * button on the left and a centred title, with the members this project calls.
 */
package com.hjq.bar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: OnTitleBarListener? = null
    val leftView = TextView(context).apply {
        text = "〈 返回"
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER_VERTICAL
        setPadding(32, 0, 32, 0)
        setOnClickListener { listener?.onLeftClick(this@TitleBar) }
    }
    val titleView = TextView(context).apply {
        setTextColor(Color.BLACK)
        textSize = 18f
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener) {
        this.listener = listener
    }
}
