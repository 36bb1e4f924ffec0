/*
 * Runs the withdrawal flow end to end under Robolectric against AppServer, whose state each test
 * sets and reads. A host fragment in a BaseReplaceFragmentActivity opens the withdraw dialog
 * through WithdrawEntryHelper. open sets the server balance and waits for the amount choices,
 * choose picks an amount and pay type, and tap clicks a view in the newest dialog and then waits
 * for a condition. paid counts payout callbacks, so it shows how many withdrawals completed.
 */
package com.common.withdraw

import android.Manifest.permission.READ_PHONE_STATE
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.common.withdraw.tixian.WithdrawDialogFragment
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.server.AppServer
import com.garrilix.testing.idleUntil
import com.garrilix.testing.startServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class WithdrawFlowTest {
    /**
     * Built but not yet created; setUp takes it to resumed, and tearDown destroys it.
     */
    private val controller = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java)
    /**
     * A plain fragment hosting the dialog, so the dialog is looked up in its child fragment
     * manager under the tag withdraw.
     */
    private val host = Fragment()
    private var paid = 0

    @Before
    fun setUp() {
        startServer()
        // commitNow, so the host is attached before any test opens a dialog from it.
        controller.setup().get().supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        // Granted by default; bigAlipayAsksPhoneStateThenPays denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE)
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    /**
     * Null until shown and after it is dismissed.
     */
    private fun dialog() = host.childFragmentManager.findFragmentByTag("withdraw") as WithdrawDialogFragment?

    private fun open(money: String = "0.30") {
        AppServer.state.money = BigDecimal(money)
        WithdrawEntryHelper.instance.showWithdraw(controller.get(), host, 0.0, 5, 5, callback = { paid++ })
        // Four amount buttons mean the dialog has loaded its choices from the server.
        assertTrue(idleUntil { dialog()?.mDatabind?.amountGroup?.childCount == 4 })
    }

    /**
     * Text of a view in the newest dialog; null when there is no dialog or no such view.
     */
    private fun text(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Returns a condition for tap or choose to wait on.
     */
    private fun titled(title: String) = { text(R.id.tv_title) == title }

    private fun tap(id: Int, until: () -> Boolean = { true }) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        // Fails the test when the condition does not come true while idleUntil waits.
        assertTrue(idleUntil(until))
    }

    /** Chooses the amount (by index) and the pay type (alipay unless wechat). */
    private fun choose(amount: Int, wechat: Boolean = false, until: () -> Boolean) {
        // check takes a view id, so this relies on the amount buttons having the ids 1 to 4 in
        // order.
        dialog()!!.mDatabind.amountGroup.check(amount + 1)
        dialog()!!.mDatabind.btnWithdraw.performClick()
        if (wechat) tap(R.id.wechat_option)
        tap(R.id.btn_confirm, until)
    }

    @Test
    fun taskNotDoneShowsTaskDialog() {
        // With these arguments the task is not done, so only WithdrawTaskDialog shows.
        WithdrawEntryHelper.instance.showWithdraw(controller.get(), host, 0.0, 5, 2, 1, "group")
        assertTrue(ShadowDialog.getLatestDialog() is WithdrawTaskDialog)
        assertNull(dialog())
    }

    @Test
    fun withdrawDialogShowsServerMoney() {
        open("12.50")
        assertEquals("12.50", dialog()!!.mDatabind.tvMoney.text.toString())
    }

    @Test
    fun alipayBindsThenPays() {
        open()
        // An unbound Alipay account first shows a failure dialog titled Alipay payout failed;
        // binding there completes the payout.
        choose(0, until = titled("支付宝打款失败"))
        tap(R.id.btn_bind) { paid == 1 }
        // The result shows +0.3 without a trailing zero, while balances show two decimals.
        assertEquals("+0.3", text(R.id.money_tv))
        // 0.30 − 0.30 = 0.00 on the server; one withdrawal is left today, and the open dialog
        // shows the new balance.
        assertEquals("0.00", AppServer.state.moneyText())
        assertEquals(1, AppServer.state.withdrawalsLeftToday)
        assertEquals("0.00", dialog()!!.mDatabind.tvMoney.text.toString())
        // The detail button closes the withdraw dialog.
        tap(R.id.btn_detail) { dialog() == null }
    }

    @Test
    fun dialogWithANewViewAsksAndPaysOnce() {
        open("5")
        // Detaching and reattaching gives the dialog a new view; the checks below show the old
        // view's observers do not fire again.
        host.childFragmentManager.beginTransaction().detach(dialog()!!).commitNow()
        host.childFragmentManager.beginTransaction().attach(dialog()!!).commitNow()
        assertTrue(idleUntil { dialog()!!.mDatabind.amountGroup.childCount == 4 })
        choose(0, until = titled("支付宝打款失败"))
        // Exactly one bind dialog is showing, not one for each view.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<View>(R.id.btn_bind) != null })
        tap(R.id.btn_bind) { paid == 1 }
        // 5.00 − 0.30 = 4.70: paid once.
        assertEquals("4.70", AppServer.state.moneyText())
    }

    @Test
    fun closingPayTypeDoesNothingAndWechatBinds() {
        open()
        dialog()!!.mDatabind.btnWithdraw.performClick()
        // Closing the pay-type chooser leaves no dialog with a title, and nothing is paid.
        tap(R.id.btn_close)
        assertNull(text(R.id.tv_title))
        choose(0, wechat = true, until = titled("微信打款失败"))
        tap(R.id.btn_bind) { paid == 1 }
    }

    @Test
    fun refusalsShowTips() {
        open()
        choose(1, until = titled("支付宝打款失败"))
        // Index 1 costs more than the 0.30 balance, so binding ends in an insufficient-balance
        // tip.
        tap(R.id.btn_bind, titled("账户红包余额不足"))
        tap(R.id.btn_confirm)
        // With no withdrawals left today, choosing shows a tip, and paid stays 0.
        AppServer.state.withdrawalsLeftToday = 0
        choose(0, until = titled("可提现次数不足"))
        assertEquals(0, paid)
    }

    @Test
    fun bigWithdrawalIsVerifiedFirst() {
        open("50")
        // With a 50 balance, index 3 over WeChat first asks to bind, then to verify the user.
        choose(3, wechat = true, until = titled("微信打款失败"))
        tap(R.id.btn_bind) { text(R.id.tv_msg)?.contains("需验证本人操作") == true }
        // Closing the verification pays nothing.
        tap(R.id.closeIv)
        assertEquals(0, paid)
        // Already bound, so choosing again goes straight to verification.
        choose(3, wechat = true) { text(R.id.tv_msg) != null }
        tap(R.id.verify_btn) { paid == 1 }
        // 50.00 − 20.00 = 30.00.
        assertEquals("30.00", AppServer.state.moneyText())
    }

    @Test
    fun bigAlipayAsksPhoneStateThenPays() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE)
        open("50")
        choose(3, until = titled("支付宝打款失败"))
        tap(R.id.btn_bind) { text(R.id.tv_msg) != null }
        // With the permission denied, the verify button requests it instead of paying.
        tap(R.id.verify_btn) { shadowOf(controller.get()).lastRequestedPermission != null }
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(READ_PHONE_STATE, request.requestedPermissions.single())
        assertEquals(0, paid)
        // Granting it through the activity's result callback resumes the payout.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertTrue(idleUntil { paid == 1 })
    }

    @Test
    fun recreatedDialogDoesNotWithdrawAgain() {
        open("5")
        choose(0, until = titled("支付宝打款失败"))
        tap(R.id.btn_bind) { paid == 1 }
        controller.recreate()
        // Recreation restores the dialog without sending the withdrawal again: the balance stays
        // 4.70 for the whole wait.
        assertFalse(idleUntil { AppServer.state.moneyText() != "4.70" })
    }
}
