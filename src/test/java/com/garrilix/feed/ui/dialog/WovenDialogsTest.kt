/*
 * Exercises dialogs reached outside their pages: the nine-grid lottery, the task award, and the
 * withdraw task dialog with its throttled go button. Each test uses one
 * BaseReplaceFragmentActivity built when JUnit creates the test instance, which it does anew for
 * every test. Dialogs are read through ShadowDialog's newest one.
 */
package com.garrilix.feed.ui.dialog

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.garrilix.common.network.ChatGroupPageListener
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.server.AppServer
import com.garrilix.testing.idleUntil
import com.garrilix.testing.startServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.TaskHelper
import unnamed.TaskIds

@RunWith(RobolectricTestRunner::class)
class WovenDialogsTest {
    private val activity = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java).setup().get()

    private fun tap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Setting videosWatched to videosForLottery allows the draw. The prize text must equal
     * state.money less 0.30 followed by 元. The draw resets videosWatched to 0 and leaves 2 payouts
     * today. Accepting removes the lottery, calls onWakeUp exactly once and clears its dialog.
     */
    @Test
    fun lotteryDrawPaysThePrizeAndWakesTheChatPage() {
        startServer()
        val state = AppServer.state
        state.videosWatched = state.videosForLottery
        var wakeUps = 0
        val lottery = NineLotteryFragment.newInstance()
        lottery.setOnPageListener(object : ChatGroupPageListener {
            override fun onWakeUp() {
                wakeUps++
            }
        })
        lottery.show(activity.supportFragmentManager)
        idleUntil { lottery.dialog?.isShowing == true }
        tap(R.id.btn_draw)
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is NineLotteryResultDialog })
        val prize = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_amount).text.toString()
        assertEquals("${state.money.subtract("0.30".toBigDecimal())}元", prize)
        assertEquals(0, state.videosWatched)
        assertEquals(2, state.payoutsLeftToday)
        tap(R.id.btn_accept)
        idleUntil { lottery.isRemoving || !lottery.isAdded }
        assertEquals(1, wakeUps)
        assertNull(lottery.dialog)
    }

    /**
     * The same award is opened twice. The first toasts 0.20 credited and the second toasts already
     * claimed. Money reads 0.50 after both, so the second pays nothing.
     */
    @Test
    fun taskAwardIsCreditedOnceADay() {
        startServer()
        for (toast in listOf("恭喜获得0.20元红包", "今日已领取过该奖励")) {
            TaskHelper.showTaskAward(activity, TaskIds.SMALL_RED_PACKET)
            tap(R.id.btn_open)
            assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == toast })
            assertEquals("0.50", AppServer.state.moneyText())
        }
    }

    /**
     * The go button's intent, built into a page, holds one ChatGroupFragment whose chat_group_name
     * is the name given to show.
     */
    @Test
    fun withdrawTaskOpensTheFirstGroup() {
        startServer()
        WithdrawTaskDialog.show(activity, 3, 2, "福利群")
        assertEquals("再领取3个红包即可提现", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
        tap(R.id.btn_go)
        val intent = shadowOf(activity).nextStartedActivity
        val page = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).create().start().get()
        val group = page.supportFragmentManager.fragments.single() as ChatGroupFragment
        assertEquals("福利群", group.arguments?.getString("chat_group_name"))
    }

    /**
     * Two quick taps start exactly one activity. After 800ms of SystemClock a third tap starts
     * another, so the throttle window is at most 800ms.
     */
    @Test
    fun aFastSecondTapDoesNothing() {
        WithdrawTaskDialog.show(activity, 1, 2, "福利群")
        repeat(2) { tap(R.id.btn_go) }
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertNull(shadowOf(activity).nextStartedActivity)
        SystemClock.sleep(800)
        tap(R.id.btn_go)
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }
}
