/*
 * Drives ChatGroupFragment end to end under Robolectric against the local AppServer. open() starts
 * the server, lets ChatGroupNavigator start the chat page from a plain host activity, and builds
 * that started intent into a second activity. It then waits until the page load succeeds. The
 * getters page, items, state and api are evaluated on every use, so they follow whichever activity
 * open() or recreate() last produced. Tests act through list rows, dialogs and toasts and move the
 * main looper's clock with advance(). They check both the screen and the server's state.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.ChatGroupApi
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.server.AppServer
import com.garrilix.testing.idleUntil
import com.garrilix.testing.startServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfigMgr
import unnamed.ChatGroupNavigator
import unnamed.ClickThrottle
import unnamed.DateUtils
import unnamed.SpHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatGroupFragmentTest {
    private lateinit var host: ActivityController<BaseReplaceFragmentActivity>
    /**
     * Looks the fragment up by type on each access, so a recreated activity yields its new
     * instance; first throws if none is attached.
     */
    private val page get() = host.get().supportFragmentManager.fragments.first { it is ChatGroupFragment } as ChatGroupFragment
    /**
     * This is the adapter's own item list, so its indices are the adapter positions that tapItem
     * and the order checks rely on.
     */
    private val items get() = (page.mDatabind.rvMessage.adapter as MultiTypeAdapter).items
    private val state get() = AppServer.state
    private val api get() = ApiClient.service(ChatGroupApi::class.java)

    /**
     * Can run twice in one test. Each call builds fresh activities and reassigns host. The load
     * wait is asserted, so a page that never loads fails here.
     */
    private fun open(type: Int) {
        // The throttle's times outlive a test, while the clock starts again.
        (ClickThrottle::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }.get(ClickThrottle) as HashMap<*, *>).clear()
        startServer()
        val home = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java).setup().get()
        ChatGroupNavigator.open(home, type, "群$type")
        // nextStartedActivity takes the navigator's intent off the home's shadow, and building an
        // activity from it plays the system's part in starting the chat page.
        host = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        assertTrue(idleUntil { page.mViewModel.pageResult.value?.status == Status.SUCCESS })
    }

    /**
     * Tests change AppServer.state and then call this so the page fetches again through onWakeUp
     * and shows the new data.
     */
    private fun reload() {
        page.onWakeUp()
        assertTrue(idleUntil { page.mViewModel.pageResult.value?.status == Status.SUCCESS })
    }

    /**
     * Runs every main-looper task due within ms while moving the shadow clock forward; this is
     * what fires the page's delayed posts.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns the first envelope with this hb_type and ad_status; first throws
     * NoSuchElementException when the list has none.
     */
    private fun red(hbType: Int, adStatus: Int = 0) =
        items.first { it is MessageLeftRedEnvelopeBean && it.hb_type == hbType && it.ad_status == adStatus } as MessageLeftRedEnvelopeBean

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so the list is
     * scrolled and the looper advanced first. The click goes to tv_msg inside the row, not to the
     * row itself.
     */
    private fun tapItem(item: Any) {
        val i = items.indexOf(item)
        page.mDatabind.rvMessage.scrollToPosition(i)
        advance(100)
        page.mDatabind.rvMessage.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.tv_msg).performClick()
    }

    /**
     * Setting randomMessage directly feeds the page one message of the given type, as if it came
     * from the server. Its text is m plus the type, e.g. m9 for type 9.
     */
    private fun arrives(type: Int) {
        page.mViewModel.randomMessage.value = ChatGroupRandomMessageBean().apply { list = listOf(ChatGroupMessageBean().apply { this.type = type; msg = "m$type" }) }
    }

    /**
     * Reads tv_tip of the newest dialog. With no dialog the ?. chain yields null and toString
     * makes it the text null, so comparisons fail rather than throw.
     */
    private fun tip() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_tip)?.text.toString()

    private fun tapDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Polls until the latest toast reads exactly text and fails the test if it never does.
     */
    private fun toast(text: String) = assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == text })

    /** Opens the result page the claim started and comes back from it. */
    private fun backFromResult(): String {
        assertTrue(idleUntil { shadowOf(host.get()).peekNextStartedActivity() != null })
        val started = shadowOf(host.get()).nextStartedActivity
        val result = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, started).setup().get()
        // The result page's first fragment has a TextView card as its whole view. It is clicked
        // before the result code and intent are read.
        val card = result.supportFragmentManager.fragments[0].requireView() as TextView
        card.performClick()
        // Hands the result page's code and intent to the chat activity, as returning from an
        // activity started for a result would.
        shadowOf(host.get()).receiveResult(started, shadowOf(result).resultCode, shadowOf(result).resultIntent)
        return card.text.toString()
    }

    /**
     * Group 1 must show its header, money and progress, include each of the three left-side item
     * kinds, and store today's date as the entry day. A pull at the top of the list then loads an
     * earlier page above. The old first item moves to index 3, so three messages were prepended.
     */
    @Test
    fun pageLoadsAndPullDownAddsEarlierMessagesOnTop() {
        open(1)
        val b = page.mDatabind
        assertEquals("群1(288)", b.tvPeopleNum.text.toString())
        assertEquals("我的零钱 ¥0.30", b.includeMoneyRegion.tvMoney.text.toString())
        assertEquals("0/5", b.includeMoneyWithdrawProgress.tvProgress.text.toString())
        assertTrue(listOf(MessageLeftTextBean::class, MessageLeftADBean::class, MessageLeftRedEnvelopeBean::class)
            .all { k -> items.any { k.isInstance(it) } })
        assertEquals(DateUtils.getCurrentDate(), SpHelper.getString("KEY_ENTER_CHAT_GROUP", ""))
        val first = items[0]
        b.rvMessage.scrollToPosition(0)
        advance(100)
        val t = SystemClock.uptimeMillis()
        // All three events share down time t, and the drag runs from y 50 to 400, a 350px pull,
        // which must leave the layout refreshing.
        listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f).forEach { (a, y) ->
            b.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100f, y, 0))
        }
        assertTrue(b.refreshLayout.isRefreshing)
        // The pull's spinner calls the page's listener when its animation ends, which needs drawing.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(b.refreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(idleUntil { items.indexOf(first) == 3 })
    }

    /**
     * After the connectivity broadcast, each 5s step adds at least one message. After three steps
     * there are exactly four new items with a feed ad last. A tap on the list turns auto scroll
     * off, and it comes back between 2.9s and 3.1s after the release.
     */
    @Test
    fun aNetworkChangeResumesRandomMessagesThenAFeedMessageComesAndTouchPausesAutoScroll() {
        open(2)
        host.get().sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        val size = items.size
        repeat(3) { n ->
            advance(5000)
            assertTrue(idleUntil { items.size >= size + n + 1 })
        }
        assertTrue(idleUntil { items.size == size + 4 && items.last() is MessageLeftADBean })
        // Read by reflection because the field is private; get returns Any, so the checks compare
        // against boxed false and true.
        val auto = ChatGroupFragment::class.java.getDeclaredField("isListAutoScroll").apply { isAccessible = true }
        val rv = page.mDatabind.rvMessage
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        advance(2900)
        assertEquals(false, auto.get(page))
        advance(200)
        assertEquals(true, auto.get(page))
    }

    /**
     * Four messages giving five new items means one ad was added. Index size+3 is right after the
     * first three messages, so the ad sits above the fourth message even though that message
     * reached the list first.
     */
    @Test
    fun aFeedMessageTakesTheSpotItWasAskedForEvenAfterANewerMessage() {
        open(2)
        val size = items.size
        repeat(4) { arrives(2) } // the third asks for the feed; the fourth comes before it
        assertTrue(idleUntil { items.size == size + 5 })
        assertTrue(items[size + 3] is MessageLeftADBean)
    }

    /**
     * A success with pageActionType 1 and an empty list must leave zero items. A later message of
     * type 9 must still show its text m9 in the first row.
     */
    @Test
    fun anEmptyFirstPageThenAMessageOfAnUnknownTypeAreShown() {
        open(2)
        page.mViewModel.pageResult.value = Resource.success(ChatGroupPageBean().apply { pageActionType = 1; list = emptyList() })
        assertEquals(0, items.size)
        arrives(9)
        advance(100)
        assertEquals("m9", page.mDatabind.rvMessage.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_msg).text)
    }

    /**
     * Tapping the hb_type 1 envelope shows the video tip, and 2s later the result page has been
     * started. Back from it, the arrival tip shows. After OK the money matches the server, one
     * video is counted, progress reads 1/5 and the back-from-result count is 1. A second tap on
     * the same envelope only toasts.
     */
    @Test
    fun videoEnvelopeOpensTheResultPageThenTheMoneyArrives() {
        open(1)
        tapItem(red(1))
        assertEquals("即将播放视频\n看完即可领取红包", tip())
        advance(2000)
        val shown = backFromResult()
        assertTrue(shown, shown.startsWith("群红包"))
        assertTrue(tip().startsWith("红包已到账"))
        tapDialog(R.id.btn_ok)
        advance(1000)
        assertTrue(idleUntil { page.mDatabind.includeMoneyRegion.tvMoney.text.endsWith(state.moneyText()) })
        assertEquals(1, state.videosWatched)
        assertEquals("1/5", page.mDatabind.includeMoneyWithdrawProgress.tvProgress.text.toString())
        assertEquals(1, SpHelper.getInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", 0))
        tapItem(red(1))
        toast("该红包已领取！")
    }

    /**
     * With config loaded and the CPAD counter set to -2, the first tap claims at once. The counter
     * becomes 1, and the server counts one claim and no video. The ad_status 1 envelope shows the
     * 5s ad tip instead. It is credited after 2s of clock, and its hb_status turns 2.
     */
    @Test
    fun smallEnvelopeIsClaimedAtOnceOrAfterTheFiveSecondNotice() {
        open(2)
        runBlocking { AppConfigMgr.load() }
        SpHelper.putInt("KEY_GET_SMALL_RED_PACKET_CPAD", -2)
        tapItem(red(2))
        assertTrue(idleUntil { tip().startsWith("红包已到账") })
        tapDialog(R.id.btn_ok)
        advance(1000)
        assertEquals(1, SpHelper.getInt("KEY_GET_SMALL_RED_PACKET_CPAD", 0))
        assertEquals(1, state.claimedRedCount)
        assertEquals(0, state.videosWatched)
        val adRed = red(2, adStatus = 1)
        tapItem(adRed)
        assertEquals("观看5s广告即可到账", tip())
        advance(2000)
        assertTrue(idleUntil { tip().startsWith("红包已到账") })
        assertEquals(2, state.claimedRedCount)
        assertEquals(2, adRed.hb_status)
        tapDialog(R.id.btn_ok)
        advance(1000)
        assertTrue(idleUntil { page.mDatabind.includeMoneyRegion.tvMoney.text.endsWith(state.moneyText()) })
    }

    /**
     * Group 1 is opened twice. First the hb_type 3 envelope is claimed through the result page,
     * raising money to 1.30. Then newerTake is called on the api directly. Tapping the hb_type 4
     * envelope sets its hb_status to 3, and a second tap toasts that it has expired.
     */
    @Test
    fun newerEnvelopeIsCheckedThenClaimedOrMarkedExpired() {
        open(1)
        tapItem(red(3))
        advance(2000)
        assertTrue(backFromResult().startsWith("新人红包"))
        assertEquals("1.30", state.moneyText())

        open(1)
        reload()
        runBlocking { api.newerTake() }
        val newer = red(4)
        tapItem(newer)
        assertTrue(idleUntil { newer.hb_status == 3 })
        tapItem(newer)
        toast("该红包已过期！")
    }

    /**
     * Group 3 starts with one envelope and shows a second after 3s of clock. Three direct nextRed
     * calls follow, and the reload then toasts that today's envelopes are gone. The activity is
     * finally taken through pause, stop and destroy.
     */
    @Test
    fun group3CountsDownToTheNextEnvelopeUntilNoneIsLeft() {
        open(3)
        val reds = { items.count { it is MessageLeftRedEnvelopeBean } }
        assertEquals(1, reds())
        advance(3000)
        assertTrue(idleUntil { reds() == 2 })
        runBlocking { repeat(3) { api.nextRed("3") } }
        reload()
        toast("今天的红包已经发完啦，明天再来吧！")
        host.pause().stop().destroy()
    }

    /**
     * Sending empty text from the input dialog toasts. Text set in the dialog's et_input is
     * mirrored into the page's own edit field. Send puts the user's message at the old end of the
     * list at once, one more item follows, and it is still listed after a reload.
     */
    @Test
    fun sendingGoesThroughTheInputDialogAndAnEmptyTextIsRefused() {
        open(2)
        page.mDatabind.includeInput.root.performClick()
        tapDialog(R.id.btn_send)
        toast("说点什么吧…")
        advance(900)
        val size = items.size
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.et_input).text = "你好"
        assertEquals("你好", page.mDatabind.includeInput.edit.text.toString())
        tapDialog(R.id.btn_send)
        assertEquals("你好", (items[size] as MessageRightTextBean).msg)
        assertTrue(idleUntil { items.size == size + 2 })
        reload()
        assertTrue(items.any { it is MessageRightTextBean && it.msg == "你好" })
    }

    /**
     * Each branch of the progress tap is reached by changing server state and reloading. Videos
     * still left show the tip. Five watched opens NineLotteryFragment. No payouts left toasts, and
     * zero videos required toasts no task. The 900ms advances put clock time between successive
     * taps.
     */
    @Test
    fun moneyTaskShowsTheTipOrOpensTheLotteryOrToasts() {
        open(1)
        val task = page.mDatabind.includeMoneyWithdrawProgress.root
        task.performClick()
        assertEquals("再看5个视频即可参与打款抽奖\n今日还剩3次打款机会", tip())
        state.videosWatched = 5
        reload()
        advance(900)
        task.performClick()
        assertTrue(idleUntil { host.get().supportFragmentManager.fragments.any { it is NineLotteryFragment } })
        state.payoutsLeftToday = 0
        reload()
        advance(900)
        task.performClick()
        toast("今日打款机会已用完，请明日再来！")
        state.payoutsLeftToday = 1
        state.videosForLottery = 0
        reload()
        advance(900)
        task.performClick()
        toast("暂无现金打款任务！")
    }

    /**
     * Before five claims the withdraw link shows a count dialog. Its go button, with no group
     * given, closes it without starting anything. After claimedRedCount is 5 and the page reloads,
     * the same tap adds the fragment tagged withdraw.
     */
    @Test
    fun withdrawOpensTheWithdrawDialogOnceTheEnvelopesAreClaimed() {
        open(1)
        page.mDatabind.includeMoneyRegion.tvWithdraw.performClick()
        assertEquals("再领取5个红包即可提现", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
        tapDialog(R.id.btn_go) // no group given: the user stays in this one
        assertTrue(!ShadowDialog.getLatestDialog().isShowing && shadowOf(host.get()).nextStartedActivity == null)
        state.claimedRedCount = 5
        reload()
        page.mDatabind.includeMoneyRegion.tvWithdraw.performClick()
        assertTrue(idleUntil { page.childFragmentManager.findFragmentByTag("withdraw") != null })
    }

    /**
     * After recreate the page must still show group 2 with 388 people, and tv_back must finish the
     * activity.
     */
    @Test
    fun recreatedPageKeepsItsGroupAndBackClosesIt() {
        open(2)
        host.recreate()
        assertTrue(idleUntil { page.mViewModel.pageResult.value?.status == Status.SUCCESS })
        assertEquals("群2(388)", page.mDatabind.tvPeopleNum.text.toString())
        host.get().findViewById<View>(R.id.tv_back).performClick()
        assertTrue(host.get().isFinishing)
    }
}
