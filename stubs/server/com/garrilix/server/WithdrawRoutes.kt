/* Part of the app's server stand-in (see AppServer): the withdraw info, pay accounts, verification and withdrawals. */
package com.garrilix.server

import java.math.BigDecimal

fun withdrawRoutes(state: ServerState): Map<String, Route> {
    val bound = mutableSetOf<Int>() // pay accounts bound: 1 wechat, 2 alipay
    var verified = false
    val big = BigDecimal("5")
    val info = {
        mapOf(
            "money" to state.moneyText(),
            "amounts" to listOf("0.3", "1", "5", "20"),
            "wx_bound" to (1 in bound),
            "zfb_bound" to (2 in bound),
            "big_amount" to big,
            "bigVerifyContent" to "单笔提现满<font color='#FF4D3C'>${big}元</font>需验证本人操作<br>验证后即可提现",
            "verified" to verified,
            "left_today" to state.withdrawalsLeftToday
        )
    }
    return mapOf(
        "withdraw/info" to { _ -> info() },
        "withdraw/bind" to { req -> bound += req.int("type"); info() },
        "withdraw/verify" to { _ -> verified = true; info() },
        "withdraw/submit" to { req ->
            val amount = BigDecimal(req.str("amount"))
            when {
                amount > state.money -> throw Refusal(1001, "账户红包余额不足")
                state.withdrawalsLeftToday <= 0 -> throw Refusal(1002, "今日提现次数已用完")
                req.int("type") !in bound -> throw Refusal(1003, "提现账号未绑定")
                amount >= big && !verified -> throw Refusal(1004, "大额提现需先验证")
            }
            state.addMoney(amount.negate())
            state.withdrawalsLeftToday--
            info()
        },
    )
}
