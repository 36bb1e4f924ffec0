package com.garrilix.feed.ui.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.R
import com.garrilix.feed.ui.adapter.UserSettingAdapter
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.server.AppServer
import com.garrilix.testing.idleUntil
import com.garrilix.testing.startServer
import com.hjq.bar.TitleBar
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import unnamed.UserManager
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserSettingFragmentTest {
    @Before
    fun setUp() = startServer()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds and sets up the activity from the intent that from last started; reading that intent
     * removes it, so each started screen can be built only once.
     */
    private fun next(from: Activity): Activity =
        Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()

    private fun open(fragment: Fragment): Activity {
        // A throwaway host: launch only starts an intent from it, and the page returned is the
        // activity built from that intent.
        val host = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java).setup().get()
        BaseReplaceFragmentActivity.launch(fragment, host, null)
        return next(host)
    }

    private fun adapter(page: Activity) = page.findViewById<RecyclerView>(R.id.rv_setting).adapter as UserSettingAdapter

    /**
     * Fails the test if the server's list has not filled the adapter within idleUntil's 5 s.
     */
    private fun settings() = open(UserSettingFragment()).also { assertTrue(idleUntil { adapter(it).data.isNotEmpty() }) }

    private fun row(page: Activity, id: Int): View {
        idle()
        // An id not in the list gives -1, and a row not laid out has no view holder; either way
        // the !! below throws.
        val position = adapter(page).data.indexOfFirst { it.id == id }
        return page.findViewById<RecyclerView>(R.id.rv_setting).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(page: Activity, id: Int) = row(page, id).performClick().also { idle() }

    /**
     * The dot sits on the row with id 1, the same row that checks for a newer version.
     */
    private fun dot(page: Activity) = row(page, 1).findViewById<View>(R.id.setting_dot).visibility == View.VISIBLE

    private fun back(page: Activity) = page.findViewById<TitleBar>(R.id.include_title).leftView.performClick()

    /** The page the web view was started with, as the server serves it. */
    private fun webPage(from: Activity): String {
        // Reading the next started intent removes it, so a later call sees the following start,
        // not this one.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        return URL(intent.getStringExtra("url")).readText()
    }

    @Test
    fun showsServerListAndOpensAnItemUrl() {
        val page = settings()
        // The ids and their order come from the server's list; the ids tapped below refer to these
        // rows.
        assertEquals(listOf(1, 2, 3, 8, 9), adapter(page).data.map { it.id })
        tap(page, 2)
        assertTrue(webPage(page).contains("隐私政策"))
    }

    @Test
    fun voiceSwitchSurvivesReopeningAndBackCloses() {
        val page = settings()
        page.findViewById<View>(R.id.voice_switch).performClick()
        assertTrue(page.findViewById<View>(R.id.voice_switch).isSelected)
        back(page)
        assertTrue(page.isFinishing)
        // The selection must outlive the finished page: a new settings page reads it back as
        // selected.
        assertTrue(settings().findViewById<View>(R.id.voice_switch).isSelected)
    }

    @Test
    fun newerVersionOpensUpdateDialogAndShowsDot() {
        // 100 matches the installed v1.0.0 shown on the about page, so no dot; 102 is newer and
        // the dialog title reads v1.0.2.
        AppServer.state.latestVersion = 100
        val page = settings()
        assertFalse(dot(page))
        AppServer.state.latestVersion = 102
        tap(page, 1)
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).title.contains("v1.0.2"))
        assertTrue(dot(page))
        // The positive button starts the web view on the download page for that version.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(webPage(page).contains("下载 v1.0.2"))
    }

    @Test
    fun noNewerVersionToastsAndClearsDot() {
        val page = settings()
        // A fresh server reports a version newer than the installed one, so the dot shows before
        // any tap.
        assertTrue(dot(page))
        AppServer.state.latestVersion = 100
        tap(page, 1)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" })
        assertFalse(dot(page))
        // Null here means the check raised no update dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aboutShowsVersionAndNameAndOpensItsPages() {
        val settings = settings()
        tap(settings, 3)
        val about = next(settings)
        assertEquals("v1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        // The name is read from the about fragment's view model and compared with the text the
        // page shows.
        val name = ((about as FragmentActivity).supportFragmentManager.fragments[0] as ToolAboutUsFragment).mViewModel.appName.value
        assertFalse(name.isNullOrEmpty())
        assertEquals(name, about.findViewById<TextView>(R.id.tv_app_name).text.toString())
        about.findViewById<View>(R.id.sdk_list).performClick()
        assertTrue(webPage(about).contains("第三方SDK列表"))
        about.findViewById<View>(R.id.user_agreement).performClick()
        assertTrue(webPage(about).contains("用户协议"))
        back(about)
        assertTrue(about.isFinishing)
    }

    @Test
    fun consentOnlyForSignedInUserAndConfirmOpensAppSettings() {
        val page = settings()
        // Signed out, the consent entry shows no dialog at all.
        tap(page, 8)
        assertNull(ShadowDialog.getLatestDialog())
        UserManager.login("token")
        tap(page, 8)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // Confirming opens the system's details page for this app's package.
        assertEquals("package:com.garrilix.feed", intent.dataString)
    }

    @Test
    fun aboutConsentOpensOneDialogForRepeatedTaps() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // ClickUtils remembers earlier tests' taps
        val entry = open(ToolAboutUsFragment()).findViewById<View>(R.id.withdraw_privacy)
        entry.performClick()
        entry.performClick()
        // The second tap, right after the first, opens no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun logOutClearsServerAndLocalUserCancelKeepsThem() {
        UserManager.login("token")
        // Both sides signed in, the local user and the server's token, so the test can check that
        // log-out clears each.
        AppServer.state.token = "token"
        val page = settings()
        tap(page, 9)
        // Log-out asks in a separate activity; cancelling finishes it and keeps the user signed
        // in.
        val cancelled = next(page)
        cancelled.findViewById<View>(R.id.confirm_cancel).performClick()
        assertTrue(cancelled.isFinishing && UserManager.isLogin())
        tap(page, 9)
        val logOut = next(page)
        logOut.findViewById<View>(R.id.confirm_ok).performClick()
        // The confirm page is waited on until it finishes; only then are the server token and the
        // local sign-in checked.
        assertTrue(idleUntil { logOut.isFinishing })
        assertNull(AppServer.state.token)
        assertFalse(UserManager.isLogin())
        // Signed out again, the consent entry gives no dialog, as in the consent test.
        tap(page, 8)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
