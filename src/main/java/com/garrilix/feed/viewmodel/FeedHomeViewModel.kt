package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.HomeApi
import com.garrilix.common.network.Resource
import kotlinx.coroutines.launch

class FeedHomeViewModel : ViewModel() {
    private val api = ApiClient.service(HomeApi::class.java)
    val homeData = MutableLiveData<Resource<DDHLMainModel.Result>>()
    val userName = MutableLiveData<String?>()
    val userMoney = MutableLiveData<String>()
    val kefuVisible = MutableLiveData<Boolean?>()

    /** Loading keeps the last data: the page reads it while the new answer is on its way. */
    fun refreshHomeData() {
        // The page keeps showing the old data under the loading state. A first load has none, so
        // it gets null.
        homeData.value = Resource.loading(homeData.value?.data)
        // viewModelScope runs on the main thread, so setting value directly is allowed, and the
        // answer always follows the loading state.
        viewModelScope.launch { homeData.value = ApiClient.request { api.homeData() } }
    }

    /** Fetching it once marks the new-user data as had (the config's is_xryd). */
    fun loadNewUserData() {
        // Nothing here reads the answer. A failure is neither shown nor retried.
        viewModelScope.launch { ApiClient.request { api.newUserData() } }
    }
}
