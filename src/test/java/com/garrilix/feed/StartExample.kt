/*
 * Runs the app once under Robolectric on a fixed 360x640dp xhdpi screen with native graphics. It
 * starts the local server, launches MainActivity and polls until the home fragment's view model
 * reports a successful load. Only then does it print every visible non-blank text and render the
 * window into target/start.png, so the picture holds the loaded home screen.
 */
package com.garrilix.feed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garrilix.common.network.Status
import com.garrilix.feed.ui.MainActivity
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.garrilix.testing.idleUntil
import com.garrilix.testing.startServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the server replacement, then the launcher; prints the home screen and saves target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartExample {
    @Test
    fun start() {
        startServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil {
            val home = activity.supportFragmentManager.fragments.firstOrNull() as? FeedHomeFragment
            // runCatching turns any exception thrown while reading this chain into false, so the
            // poll keeps waiting instead of failing the test.
            runCatching { home?.mViewModel?.homeData?.value?.status == Status.SUCCESS }.getOrDefault(false)
        }
        val root = activity.window.decorView
        printTexts(root)
        // The bitmap takes the decor view's size, which setup() has already measured and laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/start.png")
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
