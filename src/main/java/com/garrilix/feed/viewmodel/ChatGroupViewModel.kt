/*
 * Holds the chat page's state. Every request goes through call, which launches in viewModelScope
 * and hands the Resource from ApiClient.request to a callback on the main thread; the callback
 * writes a LiveData the page observes. Each is* flag is set before its request and cleared in that
 * request's callback. Both claim paths end in claimed, which hides the loading view and then
 * either posts the result or marks the envelope expired.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.chat_group.*
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.ChatGroupApi
import com.garrilix.common.network.Resource
import kotlinx.coroutines.launch
import unnamed.LoadingHelper

class ChatGroupViewModel : ViewModel() {
    /**
     * The service is created once per view model and reused by every request.
     */
    private val api = ApiClient.service(ChatGroupApi::class.java)
    val pageResult = MutableLiveData<Resource<ChatGroupPageBean>>()
    val messageBack = MutableLiveData<ChatGroupMessageBackBean>()
    val redEnvelopeResult = MutableLiveData<ChatGroupResultBean>()
    /** True when the server refused a claim: that envelope is gone. */
    val randomExpire = MutableLiveData<Boolean>()
    val refreshBean = MutableLiveData<ChatGroupPageRefreshBean>()
    val newerRedExpire = MutableLiveData<ChatGroupNewerRedExpireBean>()
    val newerRedResult = MutableLiveData<ChatGroupResultBean>()
    val feedMessage = MutableLiveData<ChatGroupFeedMessageBean>()
    val randomMessage = MutableLiveData<ChatGroupRandomMessageBean?>()
    val nextRedEnvelope = MutableLiveData<ChatGroupGetNextRedBean>()
    val userMoney = MutableLiveData<String>()
    var isChecking = false
    var isLoadingTake = false
    var isTaking = false
    var isLoadingFeed = false
    var isRandomLoading = false

    /** The page clears the text before sendMessage, so the last text typed is kept for it. */
    private var typed = ""
    val inputText = object : MutableLiveData<String>() {
        override fun setValue(value: String?) {
            // Blank and null values still reach observers but do not overwrite typed. For example,
            // after "hi" is typed and the box is cleared, typed is still "hi".
            if (!value.isNullOrBlank()) typed = value
            super.setValue(value)
        }
    }

    /**
     * done runs in the same coroutine, after the request returns.
     */
    private fun <T> call(request: suspend () -> ApiResponse<T>, done: (Resource<T>) -> Unit) =
        viewModelScope.launch { done(ApiClient.request(request)) }

    private fun claimed(r: Resource<ChatGroupResultBean>, result: MutableLiveData<ChatGroupResultBean>) {
        LoadingHelper.hide()
        // Null data counts as a refusal: the server's message is shown (empty if none) and
        // randomExpire becomes true, while the result LiveData keeps its old value.
        r.data?.let { result.value = it } ?: run {
            ToastHelper.show(r.message ?: "")
            randomExpire.value = true
        }
    }

    /** Loading and a failure keep the page shown so far. */
    fun requestChatPage(pageActionType: String, groupType: String, pageIndex: Int?) {
        pageResult.value = Resource.loading(pageResult.value?.data)
        // A null pageIndex asks for page 1.
        call({ api.page(pageActionType, groupType, pageIndex ?: 1) }) {
            // copy keeps the new status and message. When the response has no data, it falls back
            // to the page already shown, so an ERROR still carries the old list.
            pageResult.value = it.copy(data = it.data ?: pageResult.value?.data)
        }
    }

    fun loadRandomMessageWithStatus(groupType: String, status: String) {
        isRandomLoading = true
        call({ api.random(groupType, status) }) {
            isRandomLoading = false
            // Set even when data is null, so observers see a failed load as null.
            randomMessage.value = it.data
        }
    }

    /** Group 3's next red envelope. */
    fun loadRandomMessage(groupType: String) =
        call({ api.nextRed(groupType) }) { r -> r.data?.let { nextRedEnvelope.value = it } }

    fun loadFeed() {
        isLoadingFeed = true
        call({ api.feed() }) { r ->
            isLoadingFeed = false
            // A failure posts nothing and only clears the flag.
            r.data?.let { feedMessage.value = it }
        }
    }

    fun takeRedEnvelope(hongbaoId: String, groupType: String) {
        isLoadingTake = true
        call({ api.take(hongbaoId, groupType) }) {
            isLoadingTake = false
            // The flag is cleared before claimed, so it is already false when the result or
            // randomExpire is posted.
            claimed(it, redEnvelopeResult)
        }
    }

    fun checkNewerRedExpire() {
        isChecking = true
        call({ api.newerCheck() }) { r ->
            isChecking = false
            LoadingHelper.hide()
            // Unlike the claims, a failed check sets no expiry flag; it only shows a toast.
            r.data?.let { newerRedExpire.value = it } ?: ToastHelper.show(r.message ?: "")
        }
    }

    /** Claims the newer envelope once its check has passed. */
    fun requestRedEnvelopeStatus() {
        isTaking = true
        call({ api.newerTake() }) {
            isTaking = false
            claimed(it, newerRedResult)
        }
    }

    /**
     * Fresh money goes to refreshBean, not userMoney, and a failure posts nothing.
     */
    fun requestUserMoney() = call({ api.userMoney() }) { r -> r.data?.let { refreshBean.value = it } }

    /** The money before a claim, from which the arrived dialog counts on. */
    fun requestMoney() = requestUserMoney()

    /**
     * Sends typed, the last non-blank text, rather than inputText's current value, so a box
     * cleared before sending still sends what was typed.
     */
    fun sendMessage(groupType: String) =
        call({ api.send(groupType, typed) }) { r -> r.data?.let { messageBack.value = it } }
}
