package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Draws pages under a transparent status bar; the pages pad their top by its height. */
object ActivityBarHelper {
    fun setTransparent(activity: Activity?) {
        val window = activity?.window ?: return
        // LAYOUT_FULLSCREEN lets content start under the status bar. LIGHT_STATUS_BAR draws dark
        // icons for light pages.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.TRANSPARENT
    }

    /** Sets the bar up again, e.g. after a dialog of another style was shown. */
    fun refreshStatusBar(activity: Activity?) = setTransparent(activity)

    fun getStatusBarHeight(activity: Activity?): Int {
        val resources = activity?.resources ?: return 0
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // 0 when the platform has no such dimension, so callers then pad nothing.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}

typealias StatusBarHelper = ActivityBarHelper
