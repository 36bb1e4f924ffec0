/*
 * Runs a home screen that shows the user's name, balance and avatar and a one-column list of
 * chat-group entries. It also runs, in order, a first-launch WeChat login, a once-a-day
 * interstitial ad and a one-time jump into the first chat group. Home data comes from the view
 * model's homeData LiveData into handleHomeData, which caches fields that the click handler and
 * the ad flow read later. WeChat results arrive both as a BindWXEvent over EventBus and as
 * WechatLoginListener callbacks, and both lead into checkPendingRefresh or showCallPosition.
 * pendingRefresh holds that step back until home data exists, and onResume uses lastLifecycleEvent
 * and pendingBackCheck to notice returns from WeChat or a chat group.
 */
package com.garrilix.feed.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrilix.ad.msdk.presenter.ContainerAdPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.AppGlobal
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.event.WechatLoginPosition
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.RefreshListener
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.FragmentFeedHomeBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.adapter.RedPaperAdapter
import com.garrilix.feed.viewmodel.FeedHomeViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.init

import me.hgj.jetpackmvvm.ext.view.visible

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdShowHelper
import unnamed.AdShowListener
import unnamed.AppConfigMgr
import unnamed.ChatGroupNavigator
import unnamed.ImageLoadHelper
import unnamed.ItemClickListener
import unnamed.LogHelper
import unnamed.SafeRunnable
import unnamed.SingleClick
import unnamed.SpUtils
import unnamed.StatusBarHelper
import unnamed.ThreadHelper
import unnamed.TimeHelper
import unnamed.UserInfoManager
import unnamed.ViewSizeHelper
import unnamed.WechatLoginHelper
import unnamed.WechatLoginListener

class FeedHomeFragment : BaseDbFragment<FeedHomeViewModel, FragmentFeedHomeBinding>(), WechatLoginListener,
    RefreshListener {

    /**
     * Set in initView; until then onBindWXEvent drops every event.
     */
    private var wechatHelper: WechatLoginHelper? = null

    /**
     * Lazy on the fragment, not the view, so the adapter and its items outlive a view recreation;
     * handleHomeData then sees non-empty data and leaves the list alone.
     */
    private val redPaperAdapter by lazy {
        RedPaperAdapter()
    }

    private fun registerLiveDataObserver() {
        // Bound to viewLifecycleOwner, so the observer is removed with the view and a later view
        // registers a fresh one.
        mViewModel.homeData.observe(
            viewLifecycleOwner
        ) { handleHomeData(it) }
    }

    override fun initData() {
        mDatabind.setRefreshListener(this)
        showHomeGuide()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.setVm(mViewModel)
        mDatabind.setClick(HomeClickHandler())
        val eventBus = EventBus.getDefault()
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
        // A null config or null userData makes the comparison null rather than false, so new-user
        // data is loaded only when the flag is explicitly false.
        if (AppConfigMgr.appConfig?.userData?.isIs_xryd == false) {
            mViewModel.loadNewUserData()
        }
        wechatHelper = WechatLoginHelper(mActivity, this)
        // false means no login was started, so the first successful home data triggers
        // showCallPosition(1); when a login starts, its callbacks reach checkPendingRefresh
        // instead.
        if (!checkWechatLogin()) {
            pendingRefresh = true
        }
        StatusBarHelper.setTransparent(mActivity)
        // Sizes the translucent spacer to the status bar height so content starts below the now
        // transparent bar.
        ViewSizeHelper.setHeight(mDatabind.flTranslucent, StatusBarHelper.getStatusBarHeight(mActivity))
        initRedPaperList()
        // 空点击，拦截点击事件
        mDatabind.viewTouchBlocker.setOnClickListener { }
    }

    /**
     * 首页数据刷新
     */
    private fun handleHomeData(data: Resource<DDHLMainModel.Result>?) {
        // The binding gets every resource, loading and error included, even when the fragment is
        // inactive.
        mDatabind.setResource(data)
        if (isFragmentInactive()) {
            return
        }
        data?.data?.let {
            // Cached whenever data is present, whatever the status; ad and back-count logic read
            // it later.
            result = it
            if (data.status == Status.SUCCESS) {
                mDatabind.gpMain.visible()
                mViewModel.userName.value = it.userName ?: ""
                mViewModel.userMoney.value = "${it.userMoney}"
                // Null rather than false when kefuUrl is null.
                mViewModel.kefuVisible.value = it.kefuUrl?.isNotEmpty()
                kefuUrl = it.kefuUrl
                userMoney = it.userMoney

                UserInfoManager.getInstance().setNickname(it.userName)
                UserInfoManager.getInstance().setAvatar(it.userPic)
                ImageLoadHelper.load(mActivity, it.userPic ?: "", mDatabind.ivHead)

                hbLqNum = it.hbTxTask?.lqNum ?: 0
                totalNum = it.hbTxTask?.totalNum ?: 0

                val list = it.list ?: emptyList()
                // Refreshed on every success, even when the list itself is not replaced.
                if (!it.list.isNullOrEmpty()) {
                    firstItemType = list[0].type
                    firstItemName = list[0].name
                }
                // Once the list is filled, later refreshes keep the existing items and their
                // isClick flags and skip showCallPosition(1), so that call only happens on the
                // first fill.
                if (redPaperAdapter.data.isNotEmpty()) {
                    return@let
                }
                redPaperAdapter.setList(list)
                if (pendingRefresh) {
                    showCallPosition(1)
                }
            }
        }
    }

    override fun createObserver() {
        super.createObserver()
        registerLiveDataObserver()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRedPaperList() {
        // A one-span grid lays items out as a single vertical column.
        mDatabind.rvRedPaper.init(GridLayoutManager(context, 1), redPaperAdapter, false)
        redPaperAdapter.setOnItemClickListener(object : ItemClickListener {
            @SingleClick
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                // Marks the item and redraws the whole list; pendingBackCheck makes the next
                // onResume count a return from the chat group.
                redPaperAdapter.data[pos].isClick = true
                redPaperAdapter.notifyDataSetChanged()
                pendingBackCheck = true
                ChatGroupNavigator.open(
                    mActivity,
                    redPaperAdapter.data[pos].type,
                    redPaperAdapter.data[pos].name
                )
            }
        })
    }

    override fun onResume() {
        super.onResume()
        refreshUserInfo()
        // A pause (or stop) followed by resume while waiting for login means the user came back
        // from WeChat without a bind event; continue the home flow instead of waiting forever.
        if ((TextUtils.equals(lastLifecycleEvent, "onPause") || TextUtils.equals(lastLifecycleEvent, "onStop"))
            && waitingWechatLogin) {
            // Cleared first so a later resume does not continue the flow a second time.
            waitingWechatLogin = false
            checkPendingRefresh()
        }
        lastLifecycleEvent = "onResume"

        if (pendingBackCheck) {
            pendingBackCheck = false
            updateBackFromChatGroupCount()
        }
    }

    override fun onPause() {
        super.onPause()
        lastLifecycleEvent = "onPause"
    }

    override fun onStop() {
        super.onStop()
        lastLifecycleEvent = "onStop"
    }

    override fun onDestroyView() {
        // Clears the global logging-in flag so an unfinished login does not stay marked after the
        // view is gone.
        AppGlobal.setWechatLoggingIn(false)
        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWXEvent(event: BindWXEvent?) {
        if (isFragmentInactive() || wechatHelper == null) {
            return
        }
        waitingWechatLogin = false
        // Uses the event's position and falls back to the helper's last login position when it is
        // empty.
        val positionStr = if (TextUtils.isEmpty(event?.position)) {
            wechatHelper?.getPosition()
        } else {
            event?.position
        }
        LogHelper.d("FeedHomeFragment", "wechat_position=$positionStr")
        // Events for any other login position are ignored here.
        if (TextUtils.equals(positionStr, "${WechatLoginPosition.HOME}")) {
            // A code is exchanged by the helper, whose result comes back through
            // onWechatLoginSuccess or onWechatLoginFail. A null event gives a null resultCode,
            // which is not 0, so it takes the second branch. A resultCode of 0 with no code does
            // nothing.
            if (event != null && !TextUtils.isEmpty(event.code)) {
                wechatHelper?.loginWithCode(event.code)
            } else if (event?.resultCode != 0) {
                val cachedData = mViewModel.homeData.value
                if (cachedData?.data == null) {
                    pendingRefresh = true
                } else {
                    showCallPosition(5)
                }
            }
        }
    }

    /**
     * 更新用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserInfoEvent(event: UpdateUserInfoEvent?) {
        refreshUserInfo()
    }

    /**
     * 微信登录成功
     */
    override fun onWechatLoginSuccess(weChatBean: WechatBean?) {
        if (isFragmentInactive()) {
            return
        }
        UserInfoManager.getInstance()
            .setNickname(weChatBean?.nickname)
        UserInfoManager.getInstance()
            .setAvatar(weChatBean?.headimgurl)
        // Stops the sign-in prompt from being requested again once login succeeded.
        AppConfigMgr.appConfig.setIs_show_wechat_sign_in(false)
        mViewModel.userName.value = weChatBean?.nickname
        ImageLoadHelper.load(
            mActivity,
            weChatBean?.headimgurl ?: "",
            mDatabind.ivHead
        )
        AppGlobal.setWechatLoggingIn(false)
        ToastHelper.show("微信登录成功")
        checkPendingRefresh()
    }

    /**
     * 微信登录失败
     */
    override fun onWechatLoginFail(error: String?) {
        if (isFragmentInactive()) {
            return
        }
        AppGlobal.setWechatLoggingIn(false)
        // The toast is posted through ThreadHelper.runOnMain rather than shown directly.
        ThreadHelper.runOnMain(object : SafeRunnable() {
            override fun run() {
                ToastHelper.show("微信登录失败")
            }
        })

        if (mViewModel.homeData.value?.data == null) {
            pendingRefresh = true
        }
        checkPendingRefresh()
    }

    /**
     * 刷新数据
     */
    override fun onRefresh() {
        refreshUserInfo()
    }

    /**
     * With no data yet the step is deferred to handleHomeData, which runs it only on the first
     * list fill. Otherwise it runs now.
     */
    private fun checkPendingRefresh() {
        val cachedData = mViewModel.homeData.value
        if (cachedData?.data == null) {
            pendingRefresh = true
        } else {
            showCallPosition(4)
        }
    }

    private fun refreshUserInfo() {
        mViewModel.refreshHomeData()
    }

    /**
     * 统计从聊天群返回的次数
     */
    private fun updateBackFromChatGroupCount() {
        // Defaults to 2 with no result or field; 0 or less turns counting off. With a frequency of
        // 3, the third return shows interstitial 10018 and resets the count to 0.
        val curBackFromChatGroupNum = result?.cpFrequencyFromGroup ?: 2
        if (curBackFromChatGroupNum <= 0) {
            return
        }
        var backCount = SpUtils.getInt("KEY_HOME_BACK_FROM_CHAT_GROUP_COUNT", 0)
        // chatGroupFrequency starts at 0 in each fragment instance, so the first return after
        // creation discards the stored count. Example: stored 1, frequency 2 gives 0, then 1, with
        // no ad, and 1 is saved.
        if (chatGroupFrequency != curBackFromChatGroupNum) {
            chatGroupFrequency = curBackFromChatGroupNum
            backCount = 0
        }
        backCount++
        LogHelper.d("FeedHomeFragment", "back_from_count=$backCount  curBackFromChatGroupNum=$curBackFromChatGroupNum")

        if (backCount >= curBackFromChatGroupNum) {
            AdShowHelper.showInterstitial(mActivity, 10018)
            backCount = 0
        }
        SpUtils.putInt("KEY_HOME_BACK_FROM_CHAT_GROUP_COUNT", backCount)
    }

    private fun showHomeGuide() {
        if (AppGlobal.isAdHidden()) {
            return
        }
        // Skipped entirely when ads are hidden globally.
        val presenter = ContainerAdPresenter(mActivity)
        presenter.setup(1, "首页")
        presenter.show(
            mDatabind.flAdContainer,
            mActivity
        )
    }

    private fun showCpAdIfNeeded(): Boolean {
        // Set before the check, so each fragment instance runs the ad check at most once.
        adShown = true
        LogHelper.d(
            "FeedHomeFragment",
            "show_home_cp=${result?.cpadSwitchMrscjrsy}  ${TimeHelper.isToday(SpUtils.getLong("DDYL_LAST_MAIN_AD_TIME"))}"
        )

        // Shows only when the switch is 1 and the stored time is not today; the time is saved
        // right after the ad is requested, limiting it to one per day.
        return if (result?.cpadSwitchMrscjrsy == 1 && !TimeHelper.isToday(SpUtils.getLong("DDYL_LAST_MAIN_AD_TIME"))) {
            showInterstitialAd()
            SpUtils.putLong("DDYL_LAST_MAIN_AD_TIME", System.currentTimeMillis())
            true
        } else {
            false
        }
    }

    /**
     * callPosition only feeds the log. When an ad is shown this returns, and the ad's close or
     * fail callback re-enters with 2 or 3. Because adShown is then true, that call goes on to the
     * first-entry jump.
     */
    private fun showCallPosition(callPosition: Int) {
        LogHelper.d("FeedHomeFragment", "call_position=$callPosition")
        if (!adShown) {
            if (showCpAdIfNeeded()) {
                return
            }
        }
        // The first-entry jump opens the first chat group from the list once per install, once the
        // list has one; pendingBackCheck makes the next onResume count it as a return.
        if (redPaperAdapter.data.isNotEmpty() && SpUtils.getBoolean("KEY_IS_FIRST_ENTER", true)) {
            pendingBackCheck = true
            ChatGroupNavigator.open(
                mActivity,
                firstItemType,
                firstItemName
            )
            // Cleared after opening, so later calls skip the jump.
            SpUtils.putBoolean("KEY_IS_FIRST_ENTER", false)
        }
    }

    private fun checkWechatLogin(): Boolean {
        LogHelper.d(
            "FeedHomeFragment",
            "is_need_wechat_login:${AppConfigMgr.appConfig.isIs_show_wechat_sign_in} " +
                    "${SpUtils.getBoolean("KEY_IS_FIRST_LOGIN", true)}"
        )
        // Starts a login only when the config asks for sign-in and this is the first login
        // attempt.
        if (!(AppConfigMgr.appConfig.isIs_show_wechat_sign_in
                && SpUtils.getBoolean("KEY_IS_FIRST_LOGIN", true))
        ) {
            return false
        }
        // Cleared before login starts, so a failed or abandoned login is not retried on later
        // launches.
        SpUtils.putBoolean("KEY_IS_FIRST_LOGIN", false)
        AppGlobal.setWechatLoggingIn(true)
        waitingWechatLogin = true
        wechatHelper?.login(WechatLoginPosition.HOME.toString())
        return true
    }

    private fun showInterstitialAd() {
        // Returning here calls neither listener method, so the first-entry jump is skipped in this
        // path.
        if (isFragmentInactive()) {
            return
        }
        val adListener = object : AdShowListener {
            override fun onAdFail() {
                showCallPosition(3)
            }

            override fun onAdClose() {
                showCallPosition(2)
            }
        }
        InterFullSinglePresenter.getInstance(mActivity)
            .showAd(
                10016,
                adListener,
                mActivity
            )
    }

    /**
     * Claimed and total counts from hbTxTask, 0 when missing; passed to the withdraw flow.
     */
    private var hbLqNum = 0
    private var result: DDHLMainModel.Result? = null
    private var pendingRefresh = false
    private var waitingWechatLogin = false
    private var kefuUrl: String? = ""
    private var userMoney: Double? = 0.0
    private var totalNum = 0
    private var firstItemType = 0
    private var firstItemName = ""
    /**
     * Set when a chat group opens and consumed by the next onResume.
     */
    private var pendingBackCheck = false
    /**
     * Holds the last of onPause, onStop or onResume so onResume can tell the user left and came
     * back.
     */
    private var lastLifecycleEvent = ""
    private var adShown = false
    /**
     * Frequency used for the current back count; a change resets the count.
     */
    private var chatGroupFrequency = 0

    /**
     * Handed to the binding in initView as its click target; the methods read fields cached by
     * handleHomeData.
     */
    inner class HomeClickHandler {

        fun openCustomerService() {
            WebViewActivity.start(
                mActivity,
                kefuUrl,
                "人工客服",
                true
            )
        }

        fun openUserSettings() {
            startFragment(UserSettingFragment())
        }

        fun onWithdrawClick() {
            // Ignored until the list has loaded, since the first item's type and name come from
            // it.
            if (redPaperAdapter.data.isEmpty()) {
                return
            }
            WithdrawEntryHelper.instance.showWithdraw(
                mActivity,
                this@FeedHomeFragment,
                userMoney ?: 0.0,
                totalNum,
                hbLqNum,
                firstItemType,
                firstItemName
            )
        }
    }

}
