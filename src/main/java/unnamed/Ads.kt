package unnamed

import android.app.Activity
import android.view.ViewGroup
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.event.CodeEvent
import org.greenrobot.eventbus.EventBus

/** What an ad reports: it failed, it was closed, or it earned its reward (before closing). */
interface AdShowListener {
    fun onAdFail()
    fun onAdClose()
    /**
     * Does nothing by default, so listeners for ads without a reward need not override it.
     */
    fun onAdReward() {}
}

/** One ad to show: its load timeout, the event code it rewards, and who hears of it. */
class AdRequest(private val activity: Activity, val timeoutMs: Int) {
    /**
     * 0 until configure() sets the code that a reward posts.
     */
    var event = 0
        private set
    var callback: AdShowListener? = null
        private set

    fun configure(event: Int, scene: String, extra: String) {
        this.event = event
    }

    fun setCallback(callback: AdShowListener?) {
        this.callback = callback
    }

    /** Full-screen ads draw over the page's content. */
    fun container(): ViewGroup? = activity.findViewById(android.R.id.content)
}

/** Turns a rewarded ad into the request's CodeEvent, and hands the rest to its callback. */
class AdCallback(private val request: AdRequest) : AdShowListener {
    override fun onAdReward() {
        // The reward goes only to the default EventBus, as a CodeEvent with this code. The
        // request's callback never hears of it.
        EventBus.getDefault().post(CodeEvent(request.event))
    }

    override fun onAdFail() {
        request.callback?.onAdFail()
    }

    override fun onAdClose() {
        request.callback?.onAdClose()
    }
}

object AdShowHelper {
    /** Shows an interstitial whose end nobody waits for. */
    fun showInterstitial(activity: Activity, adId: Int) {
        // A failed or closed interstitial changes nothing here.
        InterFullSinglePresenter.getInstance(activity).showAd(adId, object : AdShowListener {
            override fun onAdFail() {}
            override fun onAdClose() {}
        }, activity)
    }
}
