/*
 * The dialog is its own AdShowListener. open hands it to the reward-ad presenter, which then calls
 * back onAdReward, onAdClose or onAdFail. The open and close buttons each go through a
 * @SingleClick listener class below; the first calls open and the second calls dismiss.
 */
package com.garrilix.feed.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.Status
import com.garrilix.common.network.TaskApi
import com.garrilix.feed.R
import kotlinx.coroutines.launch
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import unnamed.AdShowListener
import unnamed.SingleClick

/** A task's red envelope: opening it plays a reward ad, after which the server credits the task's award. */
class ADPlanRedPaperDialog(private val activity: Activity, private val taskId: Int) : Dialog(activity), AdShowListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad_plan_red_paper)
        findViewById<View>(R.id.btn_open).setOnClickListener(`ADPlanRedPaperDialog$1`(this))
        findViewById<View>(R.id.btn_close).setOnClickListener(`ADPlanRedPaperDialog$2`(this))
    }

    fun open() = BestInterFullRewardAdPresenter.create(activity).show(activity, null, this)

    override fun onAdReward() {
        (activity as LifecycleOwner).lifecycleScope.launch {
            val result = ApiClient.request { ApiClient.service(TaskApi::class.java).award(taskId) }
            // On success the toast shows the award amount. Otherwise it shows the server's
            // message, or a fixed failure text when there is none.
            ToastHelper.show(if (result.status == Status.SUCCESS) "恭喜获得${result.data?.amount}元红包" else result.message ?: "领取失败")
        }
    }

    /**
     * Closing the ad dismisses the dialog whether or not a reward came.
     */
    override fun onAdClose() = dismiss()

    /**
     * A failed ad only shows a toast; the dialog stays open, so open can be tapped again.
     */
    override fun onAdFail() = ToastHelper.show("视频加载失败，请稍后再试")
}

/** The open button's woven listener (see WithdrawTaskDialog$1). */
class `ADPlanRedPaperDialog$1`(val dialog: ADPlanRedPaperDialog) : View.OnClickListener {
    @SingleClick
    override fun onClick(view: View) {
        // The join point is built with this listener as both this and target and the view as its
        // argument; it has no static part.
        val args = arrayOf<Any?>(this, view, Factory.makeJP(null, this, this, view))
        ADPlanRedPaperDialog1Closure2(args).call(args)
    }

    companion object {
        /**
         * The open button's own click body: start the reward ad.
         */
        @JvmStatic fun onClick(self: `ADPlanRedPaperDialog$1`, view: View, joinPoint: JoinPoint) = self.dialog.open()

        @JvmStatic fun onClickAlt(self: `ADPlanRedPaperDialog$1`, view: View, joinPoint: JoinPoint) =
            ADPlanRedPaperDialog1Closure1(arrayOf(self, view, joinPoint)).singleClick()
    }
}

class `ADPlanRedPaperDialog$2`(val dialog: ADPlanRedPaperDialog) : View.OnClickListener {
    @SingleClick
    override fun onClick(view: View) {
        val args = arrayOf<Any?>(this, view, Factory.makeJP(null, this, this, view))
        ADPlanRedPaperDialog2Closure2(args).call(args)
    }

    companion object {
        /**
         * The close button's click body: dismiss without an ad or an award.
         */
        @JvmStatic fun onClick(self: `ADPlanRedPaperDialog$2`, view: View, joinPoint: JoinPoint) = self.dialog.dismiss()

        @JvmStatic fun onClickAlt(self: `ADPlanRedPaperDialog$2`, view: View, joinPoint: JoinPoint) =
            ADPlanRedPaperDialog2Closure1(arrayOf(self, view, joinPoint)).singleClick()
    }
}
