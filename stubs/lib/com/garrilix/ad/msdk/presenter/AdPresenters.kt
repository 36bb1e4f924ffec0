/*
 * Stand-ins for the ad SDK's presenters (com.garrilix.ad.msdk): no ad network is reached here. A
 * shown ad finishes at once: a rewarded ad reports its reward, then every ad reports closed, on the
 * main thread, so the app's flow goes on. A container ad leaves its container empty.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import unnamed.AdShowListener

private val mainHandler = Handler(Looper.getMainLooper())

class BestInterFullRewardAdPresenter private constructor() {
    fun show(activity: Activity, container: ViewGroup?, callback: AdShowListener) {
        mainHandler.post {
            callback.onAdReward()
            callback.onAdClose()
        }
    }

    companion object {
        fun create(activity: Activity) = BestInterFullRewardAdPresenter()
    }
}

class InterFullSinglePresenter private constructor() {
    fun showAd(adId: Int, listener: AdShowListener, activity: Activity) {
        mainHandler.post { listener.onAdClose() }
    }

    companion object {
        private val instance = InterFullSinglePresenter()

        fun getInstance(activity: Activity) = instance
    }
}

class ContainerAdPresenter(private val activity: Activity) {
    fun setup(type: Int, scene: String) {}

    fun show(container: ViewGroup, activity: Activity) {
        container.removeAllViews()
    }
}
