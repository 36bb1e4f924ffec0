/*
 * Loads the settings page's data and asks the server for a newer app version through SettingApi,
 * each call in its own coroutine on viewModelScope. loadData sends the installed version code and
 * posts only a non-null result to aboutResult. sendFeedback posts to updateInfo only when the
 * request succeeds.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.SettingApi
import com.garrilix.common.network.Status
import kotlinx.coroutines.launch
import unnamed.AppUtils

class UserSettingViewModel : ViewModel() {
    private val api = ApiClient.service(SettingApi::class.java)
    val aboutResult = MutableLiveData<UserSettingModel.Result>()

    /** The server's newer version; null: none. */
    val updateInfo = MutableLiveData<UpdateInfoBean?>()

    fun loadData() {
        viewModelScope.launch {
            // A failed or empty answer posts nothing, so aboutResult keeps its last value.
            ApiClient.request { api.settings(AppUtils.getVersionCode().toString()) }.data?.let { aboutResult.value = it }
        }
    }

    /** Asks the server for a version newer than versionCode. */
    fun sendFeedback(versionCode: String) {
        viewModelScope.launch {
            val result = ApiClient.request { api.checkUpdate(versionCode) }
            // On success a null body is posted as null, meaning no newer version; a failure posts
            // nothing, so observers keep the previous value.
            if (result.status == Status.SUCCESS) updateInfo.value = result.data
        }
    }
}
