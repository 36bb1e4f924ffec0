package com.garrilix.feed.chat_group.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar

/** Pull-down refresh around one list: a drag down while the list is at its top calls the listener. */
class ChatRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val spinner = ProgressBar(context)
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var enabledRefresh = true
    private var listener: (() -> Unit)? = null
    private var downY = 0f
    private var pulling = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(spinner, LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL))
        setRefreshing(false)
    }

    fun setEnabledRefresh(enabled: Boolean) {
        enabledRefresh = enabled
    }

    fun setRefreshing(refreshing: Boolean) {
        spinner.visibility = if (refreshing) VISIBLE else GONE
    }

    fun setOnRefreshListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downY = ev.y
        pulling = ev.actionMasked == MotionEvent.ACTION_MOVE && enabledRefresh && spinner.visibility != VISIBLE &&
            ev.y - downY > slop && !getChildAt(0).canScrollVertically(-1)
        return pulling
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP && pulling) {
            pulling = false
            setRefreshing(true)
            listener?.invoke()
        }
        return pulling
    }
}
