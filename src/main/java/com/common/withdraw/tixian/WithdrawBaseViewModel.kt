package com.common.withdraw.tixian

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.common.withdraw.dialog.WithdrawTipDialog
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.WithdrawApi
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.launch
import unnamed.ToastUtils
import java.lang.ref.WeakReference

/** The withdraw info from the server, the events the dialog answers, and the withdrawal itself. */
open class WithdrawBaseViewModel : ViewModel() {
    private val api = ApiClient.service(WithdrawApi::class.java)
    /**
     * Weak, because this view model can outlive its activity; once the activity is gone, tips are
     * skipped.
     */
    private var host: WeakReference<FragmentActivity>? = null
    /**
     * Set while the big-withdrawal verification shows; the next withdraw verifies first and clears
     * it.
     */
    private var verifyShown = false
    val info = MutableLiveData<WithdrawInfoBean>()
    protected val bindEvent = Event<Int>()
    protected val adRequested = Event<Boolean>()
    private val infoChanged = Event<Boolean>()
    private val bigChecked = Event<Boolean>()
    private val success = Event<WithdrawInfoBean>()

    fun payBindEvent() = bindEvent
    fun withdrawInfoChanged() = infoChanged
    fun bigWithdrawChecked() = bigChecked
    fun ignoredEvent() = info
    fun rewardAdRequested() = adRequested
    fun withdrawSuccessInfo() = success
    fun withdrawInfo() = info.value
    fun isVerified() = info.value?.verified == true
    fun successDialogType() = success.value?.payType

    /** 0 wechat, 1 alipay (which goes through the phone-state step), -1 before a choice. */
    fun payType() = (info.value?.payType ?: 0) - 1

    /** Loads the info; the activity shows the refusal tips. */
    fun attach(activity: FragmentActivity) {
        host = WeakReference(activity)
        call({ api.info() })
    }

    fun setVerifyShowing(showing: Boolean) {
        verifyShown = showing
    }

    fun submitWithdrawInfo(info: WithdrawInfoBean?) {
        if (info != null) infoChanged.value = true
    }

    fun submitWithdrawWithType(info: WithdrawInfoBean?) {
        if (info != null) bigChecked.value = info.isBig
    }

    // Once bound, the withdrawal goes on with its ad.
    fun bindAlipay() = call({ api.bind(2) }) { adRequested.value = true }

    fun bindWechat() = call({ api.bind(1) }) { adRequested.value = true }

    fun submitWithdraw() = withdraw()

    /** Pays the chosen amount; confirming a shown verification verifies the user first. */
    fun withdraw() = viewModelScope.launch {
        if (verifyShown) {
            verifyShown = false
            // join waits for verify, and the info it sets, before the chosen info is read below.
            call({ api.verify() }).join()
        }
        val chosen = info.value ?: return@launch
        // Stays -1 when the request throws, so a failed connection reaches the toast with its
        // error message.
        var code = -1
        val result = ApiClient.request { api.withdraw(chosen.amount.toString(), chosen.payType).also { code = it.code } }
        when (code) {
            // update puts the chosen amount and pay type on the returned bean before the success
            // dialog reads it.
            0 -> success.value = update(result.data!!)
            1001 -> showTip(0) // balance too low
            1002 -> showTip(1) // none left today
            1003 -> bindEvent.value = chosen.payType // not bound
            else -> ToastUtils.showShort(result.message ?: "")
        }
    }

    /**
     * Any answer with data, even a refused one, updates info and runs then; an answer without data
     * does nothing.
     */
    private fun call(request: suspend () -> ApiResponse<WithdrawInfoBean>, then: () -> Unit = {}) =
        viewModelScope.launch { ApiClient.request(request).data?.let { update(it); then() } }

    // Fresh info from the server keeps the choice made here.
    private fun update(fresh: WithdrawInfoBean): WithdrawInfoBean {
        fresh.amount = info.value?.amount ?: 0.0
        fresh.payType = info.value?.payType ?: 0
        info.value = fresh
        return fresh
    }

    private fun showTip(tipType: Int) {
        val activity = host?.get() ?: return
        XPopup.Builder(activity).asCustom(WithdrawTipDialog(activity, tipType) {}).show()
    }

    /** A one-off event: a new observer (a recreated dialog) is not handed the last one again. */
    class Event<T> : MutableLiveData<T>() {
        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // A new observer skips the value already held, which LiveData would otherwise replay
            // to it.
            var replay = value != null
            super.observe(owner) { if (replay) replay = false else observer.onChanged(it) }
        }
    }
}
