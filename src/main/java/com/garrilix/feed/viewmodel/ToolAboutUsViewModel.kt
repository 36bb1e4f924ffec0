/*
 * Two observable strings for the about page: its version and app name.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ToolAboutUsViewModel : ViewModel() {
    val version = MutableLiveData<String>()
    val appName = MutableLiveData<String>()
}
