package com.garrilix.feed.chat_group.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-down refresh around the message list, off until the page has loaded. */
class ChatRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    /**
     * Disabling stops the pull gesture as well as the spinner.
     */
    fun setEnabledRefresh(enabled: Boolean) {
        isEnabled = enabled
    }
}
