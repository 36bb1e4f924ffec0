/*
 * Debug logging through android.util.Log, also reachable as LogHelper.
 */
package unnamed

import android.util.Log

object LogUtil {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

typealias LogHelper = LogUtil
