/*
 * Reuses the chat group tip popup as a pause before a full-screen reward ad. Once created, it
 * dismisses itself after 1.5 seconds and starts the ad presenter over the activity's content view,
 * with itself as the listener. A failed ad shows a toast, and a closed ad runs doAfterFullVideo.
 */
package com.garrilix.common.dialog

import android.app.Activity
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.app.BaseApplication
import com.garrilix.common.helper.ToastHelper
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupTipPopup
import com.lxj.xpopup.XPopup
import unnamed.AdShowListener

/** A short notice, then the full-screen reward ad; doAfterFullVideo runs once the ad has closed. */
class ADTransitionDialog(private val activity: Activity, tip: String, private val doAfterFullVideo: () -> Unit) :
    ChatGroupTipPopup(activity, tip), AdShowListener {

    override fun onCreate() {
        super.onCreate()
        // The delay is posted on contentView, so the tip stays readable for 1500 ms before the
        // popup closes and the ad begins.
        contentView.postDelayed({
            dismiss()
            BestInterFullRewardAdPresenter.create(activity).show(activity, activity.findViewById(android.R.id.content), this)
        }, 1500)
    }

    override fun onAdFail() = ToastHelper.show(activity.getString(R.string.chat_group_ad_fail))

    override fun onAdClose() = doAfterFullVideo()

    companion object {
        fun show(activity: Activity?, tip: String = BaseApplication.instance.getString(R.string.chat_group_ad_tip), doAfterFullVideo: () -> Unit = {}) {
            // A null activity shows nothing, and the callback is dropped.
            activity ?: return
            XPopup.Builder(activity).asCustom(ADTransitionDialog(activity, tip, doAfterFullVideo)).show()
        }
    }
}
