package unnamed

import android.os.SystemClock

/** Lets one click of a kind through per interval, so a fast second tap does nothing. */
object ClickThrottle {
    private val lastClicks = HashMap<String, Long>()

    fun allow(key: String, intervalMs: Int): Boolean {
        // elapsedRealtime, so changes to the wall clock don't skew intervals.
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[key]
        // A refused click does not restart the interval. Only allowed clicks are recorded.
        if (last != null && now - last < intervalMs) return false
        lastClicks[key] = now
        return true
    }

    fun isValidClick(): Boolean = allow("ClickUtils", 800)
}

typealias ClickUtils = ClickThrottle
