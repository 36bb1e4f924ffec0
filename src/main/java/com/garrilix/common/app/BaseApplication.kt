/*
 * Application class that publishes itself as instance for code that has no Context. On each
 * connectivity broadcast it pushes a connected flag into NetworkStateManager.
 */
package com.garrilix.common.app

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager
import unnamed.NetworkReceiver

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so toasts and ApiClient's base URL can read instance once
        // onCreate has begun.
        instance = this
        // Every connectivity change reaches the pages that observe NetworkStateManager.
        val receiver = NetworkReceiver()
        receiver.setListener {
            val manager = getSystemService(ConnectivityManager::class.java)
            // True only when a connectivity service and an active network exist and that network
            // reports connected; every other case gives false.
            NetworkStateManager.instance.mNetworkStateCallback.value =
                NetState(manager?.activeNetworkInfo?.isConnected == true)
        }
        registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    companion object {
        lateinit var instance: BaseApplication
            private set
    }
}
