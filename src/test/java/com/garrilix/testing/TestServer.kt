package com.garrilix.testing

import android.os.Looper
import com.garrilix.feed.R
import com.garrilix.server.AppServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the server replacement on the api_base_url setting, with a fresh user. */
fun startServer() = AppServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url))

/** Runs the main looper until the condition holds (answers arrive on other threads); false after 5 s. */
fun idleUntil(condition: () -> Boolean): Boolean {
    // 250 rounds of 20 ms make the 5 s limit. The looper idles before each check, so answers
    // already posted to the main thread are delivered.
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(20)
    }
    return false
}
