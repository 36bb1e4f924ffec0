/*
 * Shows a short toast with the application context, so callers need no Activity.
 */
package com.garrilix.common.helper

import android.widget.Toast
import com.garrilix.common.app.BaseApplication

object ToastHelper {
    fun show(msg: String) {
        Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_SHORT).show()
    }
}
