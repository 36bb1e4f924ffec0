/*
 * Shows a short toast by passing the message to ToastHelper.
 */
package unnamed

import com.garrilix.common.helper.ToastHelper

object ToastUtils {
    fun showShort(msg: String) = ToastHelper.show(msg)
}
