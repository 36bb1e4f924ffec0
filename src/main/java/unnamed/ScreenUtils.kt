/*
 * Screen size in pixels from a context's display metrics, and a pixel-to-dp conversion using the
 * application's density.
 */
package unnamed

import android.content.Context
import com.garrilix.common.app.BaseApplication

object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}

object DensityUtils {
    /**
     * Adding 0.5 rounds to nearest: 45 px at density 2.0 gives 22.5 + 0.5 = 23 dp.
     */
    fun px2dp(px: Int): Int = (px / BaseApplication.instance.resources.displayMetrics.density + 0.5f).toInt()
}
