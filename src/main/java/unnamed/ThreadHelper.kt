package unnamed

import android.os.Handler
import android.os.Looper
import android.util.Log

/** A task for ThreadHelper: what it throws is logged, not raised on the main thread. */
abstract class SafeRunnable : Runnable

object ThreadHelper {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnMain(runnable: SafeRunnable) {
        // Always posted, even from the main thread, so the task runs after the current work.
        mainHandler.post {
            try {
                runnable.run()
            } catch (e: Exception) {
                Log.e("ThreadHelper", "task failed", e)
            }
        }
    }
}
