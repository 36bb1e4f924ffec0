/* Part of the app's server stand-in (see AppServer): the one user's state that several pages share. */
package com.garrilix.server

import java.math.BigDecimal
import java.math.RoundingMode

class ServerState {
    /** The user's red-packet money, in yuan with two decimals. */
    var money: BigDecimal = BigDecimal("0.30")
    var token: String? = null
    var nickname = "游客"
    var avatar = ""

    /** Red envelopes claimed, and how many the withdraw task needs (hb_tx_task lq_num / total_num). */
    var claimedRedCount = 0
    var redCountForWithdraw = 5

    /** Videos watched towards the cash task, and how many open the lottery (user_video_num / video_num). */
    var videosWatched = 0
    var videosForLottery = 5

    /** Lottery payouts left today (sy_dk_num) and withdrawals left today. */
    var payoutsLeftToday = 3
    var withdrawalsLeftToday = 2

    /** The server's own address (pages it links to), and the newest app version code it offers. */
    var baseUrl = ""
    var latestVersion = 101

    fun addMoney(amount: BigDecimal) {
        money = money.add(amount).setScale(2, RoundingMode.HALF_UP)
    }

    fun moneyText(): String = money.setScale(2, RoundingMode.HALF_UP).toPlainString()
}
