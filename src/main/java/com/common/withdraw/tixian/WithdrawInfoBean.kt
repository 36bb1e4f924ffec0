package com.common.withdraw.tixian

/** The user's withdraw info from the server, with the amount and pay type (1 wechat, 2 alipay) chosen here. */
class WithdrawInfoBean(
    val money: String = "0.00",
    val amounts: List<String> = emptyList(),
    val wx_bound: Boolean = false,
    val zfb_bound: Boolean = false,
    val big_amount: Double = 0.0,
    val bigVerifyContent: String? = null,
    val verified: Boolean = false,
    val left_today: Int = 0
) {
    var amount = 0.0
    var payType = 0

    /**
     * Inclusive: an amount of 50.0 against a big_amount of 50.0 counts as big.
     */
    val isBig: Boolean get() = amount >= big_amount

    /**
     * Any type other than 2 is read as WeChat.
     */
    fun isBound(type: Int) = if (type == 2) zfb_bound else wx_bound
}
