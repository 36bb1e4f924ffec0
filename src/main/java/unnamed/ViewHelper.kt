/*
 * Sets a view's height in its layout params; a view without params is left unchanged.
 */
package unnamed

import android.view.View

object ViewHelper {
    fun setHeightV2(view: View, height: Int) {
        val params = view.layoutParams ?: return
        params.height = height
        // Reassigning the params is what requests a new layout pass.
        view.layoutParams = params
    }

    fun setHeight(view: View, height: Int) = setHeightV2(view, height)
}

typealias ViewSizeHelper = ViewHelper
