package com.common.withdraw.tixian

/** The withdraw dialog's view model: an unbound account is bound first, else the reward ad comes before submitting. */
class WithdrawViewModel : WithdrawBaseViewModel() {
    fun choose(amount: Double, payType: Int) {
        val current = info.value ?: return
        current.amount = amount
        current.payType = payType
        // A fresh choice drops any pending verification, so the next withdraw does not verify
        // first.
        setVerifyShowing(false)
        if (current.isBound(payType)) adRequested.value = true else bindEvent.value = payType
    }
}
