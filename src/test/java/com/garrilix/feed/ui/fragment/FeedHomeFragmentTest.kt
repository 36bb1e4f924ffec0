/*
 * Tests the home page under Robolectric against AppServer, which setUp starts before every test
 * and tearDown stops after it. open() sets up an activity and records its controller in pages, so
 * tearDown can destroy every page a test made. launch() opens MainActivity and returns its
 * FeedHomeFragment once that has a view. Intents the home starts are taken with started() and
 * replayed through open(). Results are checked in the server's state, SpUtils, logs and toasts.
 */
package com.garrilix.feed.ui.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.common.withdraw.tixian.WithdrawDialogFragment
import com.garrilix.common.app.AppGlobal
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.ui.MainActivity
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.server.AppServer
import com.garrilix.testing.idleUntil
import com.garrilix.testing.startServer
import com.hjq.bar.TitleBar
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfigMgr
import unnamed.SpUtils
import unnamed.TimeHelper
import unnamed.UserManager
import java.math.BigDecimal
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FeedHomeFragmentTest {
    private val pages = ArrayList<ActivityController<out Activity>>()
    /**
     * Reads -1 when the key was never written, which tells a missing count apart from zero.
     */
    private val backCount get() = SpUtils.getInt("KEY_HOME_BACK_FROM_CHAT_GROUP_COUNT", -1)

    @Before
    fun setUp() = startServer()

    @After
    fun tearDown() {
        // Each recorded page goes through pause, stop and destroy before the server stops.
        pages.forEach { it.pause().stop().destroy() }
        AppServer.stop()
    }

    private fun <A : Activity> open(type: Class<A>, intent: Intent?) =
        Robolectric.buildActivity(type, intent).setup().also { pages += it }.get()

    /** Starts the app: its home page, once it has a view. */
    private fun launch(): FeedHomeFragment {
        val main = open(MainActivity::class.java, null)
        assertTrue(idleUntil { (main.supportFragmentManager.fragments.firstOrNull() as? FeedHomeFragment)?.view != null })
        return main.supportFragmentManager.fragments[0] as FeedHomeFragment
    }

    /**
     * The red-paper list counts as loaded once its adapter holds 3 rows.
     */
    private fun loaded(home: FeedHomeFragment) = idleUntil { home.mDatabind.rvRedPaper.adapter?.itemCount == 3 }

    /**
     * nextStartedActivity removes the intent it returns, so each started intent is read once; null
     * when none is pending.
     */
    private fun started(home: FeedHomeFragment): Intent? = shadowOf(home.requireActivity()).nextStartedActivity

    /** A first start, once its first-entry jump into a group has gone out. */
    private fun launchPastFirstJump() = launch().also { home -> assertTrue(idleUntil { started(home) != null }) }

    /** Opens the chat page the intent names, as the system would: "type name" of its group. */
    private fun openedGroup(intent: Intent): String {
        val page = open(BaseReplaceFragmentActivity::class.java, intent)
        // single() fails unless exactly one ChatGroupFragment is attached.
        val args = page.supportFragmentManager.fragments.filterIsInstance<ChatGroupFragment>().single().requireArguments()
        assertTrue(args.getBoolean("chat_group_is_legal_jump"))
        return "${args.getInt("chat_group_type")} ${args.getString("chat_group_name")}"
    }

    private fun row(home: FeedHomeFragment, position: Int): View {
        var row: View? = null
        // The lambda stores the bound row as a side effect and reports whether one was found, so
        // polling stops once the row is laid out.
        assertTrue(idleUntil { row = home.mDatabind.rvRedPaper.findViewHolderForAdapterPosition(position)?.itemView; row != null })
        return row!!
    }

    private fun visited(home: FeedHomeFragment, position: Int) = row(home, position).findViewById<View>(R.id.tvVisited).isShown

    /** A return from a chat group page to the home page. */
    private fun comeBack(home: FeedHomeFragment) = pages.first { it.get() === home.activity }.pause().resume()

    /**
     * Money must follow the server through three refresh paths: an EventBus UpdateUserInfoEvent,
     * the refresh button, and a resume. Starting from 0.30, adding 1.2, 1 and 1 gives 1.5, 2.5 and
     * 3.5.
     */
    @Test
    fun homeDataShowsAndReloadsOnEventRefreshAndResume() {
        val home = launch()
        val b = home.mDatabind
        assertTrue(loaded(home))
        assertTrue(b.gpMain.isShown && b.btnKefu.isShown)
        val shows = { money: String -> idleUntil { b.tvMoney.text.toString() == money } }
        AppServer.state.addMoney(BigDecimal("1.2"))
        EventBus.getDefault().post(UpdateUserInfoEvent())
        assertTrue(shows("1.5"))
        assertEquals(AppServer.state.nickname, b.tvName.text.toString())
        AppServer.state.addMoney(BigDecimal.ONE)
        b.btnRefresh.performClick()
        assertTrue(shows("2.5"))
        AppServer.state.addMoney(BigDecimal.ONE)
        comeBack(home)
        assertTrue(shows("3.5"))
    }

    /**
     * Row 1 opens group 2, and only that row gets its visited marker. The first-start jump was
     * already taken, so started() returns the row's intent.
     */
    @Test
    fun tappingAGroupMarksItVisitedAndOpensItsChat() {
        val home = launchPastFirstJump()
        assertFalse(visited(home, 1))
        row(home, 1).performClick()
        assertEquals("2 红包交流群", openedGroup(started(home)!!))
        assertTrue(idleUntil { visited(home, 1) })
        assertFalse(visited(home, 0))
    }

    /**
     * A first start signs in with WeChat by itself. The toast, the server's nickname, the home
     * name field and UserManager must then all agree.
     */
    @Test
    fun firstStartSignsInWithWechatIntoTheSharedStore() {
        val home = launch()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "微信登录成功" })
        val server = AppServer.state
        assertTrue(server.nickname.startsWith("微信用户") && UserManager.isLogin())
        assertTrue(idleUntil { home.mDatabind.tvName.text.toString() == server.nickname })
        assertEquals(server.nickname to server.avatar, UserManager.get().run { name to avatar })
    }

    /**
     * With config loaded and the server down, sign-in toasts failure. Once the server is back, a
     * refresh still starts the next page. A second launch is not signing in, the list loads,
     * sign-in stays enabled in config, and the server has no token.
     */
    @Test
    fun failedSignInToastsTheFlowGoesOnAndItIsNotRetried() {
        runBlocking { AppConfigMgr.load() }
        AppServer.stop()
        val home = launch()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "微信登录失败" })
        startServer()
        home.mDatabind.btnRefresh.performClick()
        assertTrue(idleUntil { started(home) != null })
        val again = launch()
        assertFalse(AppGlobal.wechatLoggingIn)
        assertTrue(loaded(again) && AppConfigMgr.appConfig.isIs_show_wechat_sign_in)
        assertNull(AppServer.state.token)
    }

    /**
     * The first start logs call_position=2, jumps into group 1 and stores today as the main ad
     * time. A second launch logs only call_position=1 and starts nothing.
     */
    @Test
    fun dailyAdThenFirstGroupOnceAndNeitherOnTheNextStart() {
        val home = launch()
        assertTrue(idleUntil { started(home)?.let { openedGroup(it) == "1 新人福利群" } == true })
        val log = { ShadowLog.getLogsForTag("FeedHomeFragment").map { it.msg } }
        assertTrue("call_position=2" in log()) // after the ad closed
        assertTrue(TimeHelper.isToday(SpUtils.getLong("DDYL_LAST_MAIN_AD_TIME")))
        ShadowLog.clear()
        val again = launch()
        assertTrue(idleUntil { "call_position=1" in log() })
        assertFalse("call_position=2" in log())
        assertNull(started(again))
    }

    /**
     * After two returns the stored count is 1. A third return, after opening row 2, leaves it at
     * 0.
     */
    @Test
    fun everySecondReturnFromAGroupShowsAnAdAndResetsTheCount() {
        val home = launchPastFirstJump()
        comeBack(home)
        comeBack(home)
        assertEquals(1, backCount)
        row(home, 2).performClick()
        comeBack(home)
        assertEquals(0, backCount)
        // A new home page counts its first return from zero again.
        SpUtils.putInt("KEY_HOME_BACK_FROM_CHAT_GROUP_COUNT", 1)
        val again = launch()
        row(again, 0).performClick()
        comeBack(again)
        assertEquals(1, backCount)
    }

    /**
     * Customer service opens a WebViewActivity whose layout is a TitleBar above a WebView. Reading
     * its loaded URL from the local server returns a page containing the nickname. Settings opens
     * UserSettingFragment alone. Config is reloaded until userData.isIs_xryd is true.
     */
    @Test
    fun customerServiceSettingsAndNewUserData() {
        val home = launchPastFirstJump()
        home.mDatabind.btnKefu.performClick()
        val web = open(WebViewActivity::class.java, started(home))
        val layout = web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("人工客服", (layout.getChildAt(0) as TitleBar).titleView.text.toString())
        val url = shadowOf(layout.getChildAt(1) as WebView).lastLoadedUrl
        assertTrue(URL(url).readText().contains(AppServer.state.nickname))
        home.mDatabind.btnSetting.performClick()
        val settings = open(BaseReplaceFragmentActivity::class.java, started(home))
        assertTrue(settings.supportFragmentManager.fragments.single() is UserSettingFragment)
        assertTrue(idleUntil { runBlocking { AppConfigMgr.load() }; AppConfigMgr.appConfig.userData.isIs_xryd == true })
    }

    /**
     * With the server down, the status view shows and the withdraw button opens no dialog. After a
     * restart and a refresh load the list, the tap opens a dialog whose go button opens group 1.
     */
    @Test
    fun withdrawOpensOnlyOnceTheListHasLoaded() {
        AppServer.stop()
        val home = launch()
        assertTrue(idleUntil { home.mDatabind.tvStatus.isShown })
        home.mDatabind.btnWithdraw.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        startServer()
        home.mDatabind.btnRefresh.performClick()
        assertTrue(loaded(home))
        home.mDatabind.btnWithdraw.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        shadowOf(home.requireActivity()).clearNextStartedActivities() // the first start's jump
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_go).performClick()
        assertEquals("1 新人福利群", openedGroup(started(home)!!))
    }

    /**
     * With 5 claims and 12.50 money, the test waits until the withdraw fragment shows four
     * amounts. Choosing WeChat, confirming and binding pays out. The home then shows 12.2, so 0.30
     * was withdrawn.
     */
    @Test
    fun homeShowsTheMoneyLeftOnceAWithdrawalIsPaid() {
        AppServer.state.claimedRedCount = 5
        AppServer.state.money = BigDecimal("12.50")
        val home = launchPastFirstJump()
        assertTrue(loaded(home))
        home.mDatabind.btnWithdraw.performClick()
        var withdraw: WithdrawDialogFragment? = null
        assertTrue(idleUntil { withdraw = home.childFragmentManager.fragments.firstOrNull() as? WithdrawDialogFragment; withdraw?.mDatabind?.amountGroup?.childCount == 4 })
        withdraw!!.mDatabind.btnWithdraw.performClick()
        val tap = { id: Int -> ShadowDialog.getLatestDialog().findViewById<View>(id).performClick() }
        tap(com.common.withdraw.R.id.wechat_option)
        tap(com.common.withdraw.R.id.btn_confirm)
        assertTrue(idleUntil { ShadowDialog.getLatestDialog().findViewById<View>(com.common.withdraw.R.id.btn_bind) != null })
        tap(com.common.withdraw.R.id.btn_bind)
        assertTrue(idleUntil { home.mDatabind.tvMoney.text.toString() == "12.2" })
    }
}
