/*
 * Shows a group chat feed of red-envelope, text and ad messages. The data comes from
 * ChatGroupViewModel, whose LiveData results are observed in createObserver and turned into typed
 * adapter items by appendMessage. A red-envelope tap runs through checkRedEnvelopeClick, may show
 * an ad transition dialog, and then posts a ChatGroupFinishEvent to this same fragment; that
 * handler asks the view model to take the envelope, and the result opens a result page or a
 * money-arrived dialog. A cancellable coroutine keeps pulling random messages, and an adapter
 * observer requests a feed item after enough non-ad inserts. For group type 3, a countdown on the
 * first unclaimed envelope loads the next one. The paths share messageList, currentRedEnvelope,
 * isRedProcessing and several one-shot flags, and initView must run first because every path
 * depends on the groupType it reads.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ChatGroupPageListener
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupInputDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.feed.databinding.FragmentChatGroupBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.drakeet.multitype.MultiTypeAdapter
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import unnamed.ActivityBarHelper
import unnamed.AppConfigHolder
import unnamed.AppStateHelper
import unnamed.ClickThrottle
import unnamed.DateUtils
import unnamed.DensityUtils
import unnamed.LoadingHelper
import unnamed.LogUtil
import unnamed.MessageLeftADViewBinder
import unnamed.MessageLeftRedEnvelopeViewBinder
import unnamed.MessageLeftTextViewBinder
import unnamed.MessageRightTextViewBinder
import unnamed.NetworkReceiver
import unnamed.RedEnvelopeListener
import unnamed.SpHelper
import unnamed.TaskHelper
import unnamed.TaskIds
import unnamed.UserManager
import unnamed.ViewHelper

/**
 * Implements ChatGroupPageListener so that the NineLotteryFragment opened from
 * Controller.onMoneyTaskClick can call back into onWakeUp.
 */
class ChatGroupFragment : BaseVmDbFragment<ChatGroupViewModel, FragmentChatGroupBinding>(),
    ChatGroupPageListener {

    /** 消息列表 Adapter */
    private val adapterDelegate = lazy { MultiTypeAdapter() }

    /** 当前点击的红包 */
    private var currentRedEnvelope: MessageLeftRedEnvelopeBean? = null

    /** 是否是首次 onResume */
    private var isFirstResume = true

    /** 群组类型 */
    private var groupType: Int? = -1

    /** 群组名称 */
    private var groupName: String? = ""

    /** 红包是否处理中 */
    @Volatile
    private var isRedProcessing: Boolean = false

    /** 消息列表 */
    private var messageList: MutableList<Any>? = mutableListOf()

    /** gson */
    private val gsonDelegate = lazy { Gson() }


    /** 数据刷新 Bean */
    private var refreshBean: ChatGroupPageRefreshBean? = ChatGroupPageRefreshBean()

    /** 网络监听 */
    private var networkReceiver: NetworkReceiver? = null

    /** 是否是自动滚动 */
    @Volatile
    private var isListAutoScroll = true

    /** 结果页启动器 */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null


    /** 页面 Bean 类 */
    private var pageBean: ChatGroupPageBean? = null

    /** 金额区域在窗口中的 TOP 值 */
    private var moneyRegionTop: Int = 0

    /** 输入弹窗 */
    private var inputPopupView: BasePopupView? = null

    /** 输入弹窗是否需要重新创建 */
    private var inputDialogPending: Boolean = false

    /** 拼手气红包倒计时 */
    private var spellSpeedCountDownJob: Job? = null

    /** 领取结果是否等待 onResume 后展示 */
    private var pendingResumeResult = false

    /** 关注插入数据的位置 */
    private var insertPosition: Int = -1

    /** 是否加载下一条红包 */
    private var needLoadNextRed = false

    /** 是否需要加载随机消息 */
    private var shouldLoadRandomMessage = false

    /** 当前插入消息数量 */
    private var currentInsertMsgCount = 0

    /** 上次使用的返回次数阈值 */
    private var backFromResultNum = 0

    /** 是否延迟加载随机消息 */
    private var needPostDelayedRefresh = false

    /** 从结果页返回后是否需要发送新消息 */
    private var needShowMoneyAfterResult = false


    /**
     * A single Gson instance, created on first use, serves the JSON round trip in appendMessage,
     * the result page arguments and the debug logs.
     */
    private val gson: Gson by gsonDelegate

    /**
     * Reading this property creates the MultiTypeAdapter on first access. setupRecyclerView
     * registers the item binders on this same instance.
     */
    private val mAdapter: MultiTypeAdapter
        get() = adapterDelegate.value


    override fun layoutId(): Int {
        return R.layout.fragment_chat_group
    }

    /**
     * The Controller instance is stored in the binding, and showInputDialog and
     * showRedArrivedDialog later reach it through mDatabind.controller. tvPeopleNum shows only the
     * group name until refreshChatList appends the member count.
     */
    override fun initData() {
        mDatabind.lifecycleOwner = this
        mDatabind.controller = Controller()
        mDatabind.viewModel = mViewModel
        mDatabind.tvPeopleNum.text = groupName
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This must come first because every later decision reads groupType. Group 1 leaves
        // shouldLoadRandomMessage false here, so its random messages start only after
        // refreshChatList or the delayed runnable enables them.
        readArguments(savedInstanceState)
        LogUtil.d("ChatGroupFragment", "groupType:$groupType  groupName:$groupName")
        if (groupType != 1) {
            shouldLoadRandomMessage = true
        }
        // Pull-to-refresh stays off until the first successful page, when refreshChatList turns it
        // on.
        mDatabind.refreshLayout.setEnabledRefresh(false)
        // The guard keeps a recreated view from registering the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setupStatusBar()
        registerResultLauncher()
        registerNetworkReceiver()
        setupListeners()
        setupRecyclerView()
        setupTouchListener()
    }


    /**
     * Receives the event this fragment posts after an ad transition or the short-ad dialog. Events
     * whose id differs from this instance's hashCode are dropped, so other chat group screens do
     * not react to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatGroupFinishEvent(event: ChatGroupFinishEvent?) {
        if (isDestroyedOrDetached() || event == null || event.id != this.hashCode()) return

        //快速点击检测
        if (!ClickThrottle.allow("ChatGroupFinishEvent", 800)) return
        // The throttle keyed "ChatGroupFinishEvent" drops a second event that arrives within 800
        // ms.
        LogUtil.d("ChatGroupFragment", "finish_video_event:" + gson.toJson(event))
        // The envelope is checked again here because its status or a take request may have changed
        // while the ad was on screen.
        if (!checkRedEnvelopeClick(currentRedEnvelope)) return
        // Code 10001 is posted by openRedEnvelopeResult; its "take_newer_red" param sends newer
        // envelopes through the expiry check, and every other envelope goes straight to a take
        // request. Code 10002 is posted by the short-ad dialog in onRedEnvelopeClick.
        if (event.type == 24002) {
            if (currentRedEnvelope == null) return
            when (event.code) {
                10001 -> {
                    if (TextUtils.equals(event.param, "take_newer_red")) {
                        checkNewerRedExpire(2)
                    } else {
                        requestRedEnvelopeReceive(3)
                    }
                }

                10002, 10003, 10004 -> {
                    requestRedEnvelopeReceive(4)
                }
            }
        }
    }

    override fun onDestroyView() {
        LoadingHelper.hide()
        // Both jobs are cancelled so that a pending delayed load or countdown cannot reach the
        // binding after the view is gone. takeUnless skips a job that is already cancelled.
        spellSpeedCountDownJob?.takeUnless { it.isCancelled }?.cancel()
        randomMessageJob?.takeUnless { it.isCancelled }?.cancel()
        //解除监听，防止内存泄漏
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Unregisters from the same activity that registerNetworkReceiver registered on.
        mActivity?.unregisterReceiver(networkReceiver)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-arms the random-message timer. startDelayOneRandomMessage returns early
        // while the page data is missing, so on the very first resume only requestChatGroupPage
        // has any effect.
        startDelayOneRandomMessage(2)
        if (isFirstResume) {
            isFirstResume = false
            requestChatGroupPage(1)
        }
        // A take result that arrived while the fragment was not resumed is shown here. It is read
        // from the view model's current value, not from a stored copy.
        if (pendingResumeResult) {
            pendingResumeResult = false
            showRedResult(mViewModel.redEnvelopeResult.value)
        }
        ActivityBarHelper.refreshStatusBar(activity)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        // Each LiveData maps to one handler. LiveData delivers only while this owner is at least
        // started, and a new observer receives the latest value.
        mViewModel.pageResult.observe(this, this::onPageResult)
        mViewModel.messageBack.observe(this, this::onMessageBack)
        mViewModel.redEnvelopeResult.observe(this, this::onRedEnvelopeResult)
        mViewModel.randomExpire.observe(this, this::onRandomMessageExpire)
        mViewModel.refreshBean.observe(this, this::onRefreshBean)
        mViewModel.newerRedExpire.observe(this, this::onNewerRedExpire)
        mViewModel.newerRedResult.observe(this, this::onNewerRedResult)
        mViewModel.feedMessage.observe(this, this::onFeedMessage)
        mViewModel.randomMessage.observe(this, this::onRandomMessage)
        mViewModel.nextRedEnvelope.observe(this, this::onNextRedEnvelope)
    }

    /** 处理新人红包条件检测结果 */
    private fun onNewerRedExpire(bean: ChatGroupNewerRedExpireBean?) {
        // Only an is_expire of exactly false continues to requestRedEnvelopeStatus behind a
        // loading dialog. A true or null value marks the envelope with status 3, releases the
        // processing lock and restarts random messages.
        if (isDestroyedOrDetached() || bean == null) return

        if (bean.is_expire == false) {
            activity?.let {
                LoadingHelper.show(it, "正在领取中")
            }
            mViewModel.requestRedEnvelopeStatus()
        } else {
            isRedProcessing = false
            updateRedEnvelopeStatus(currentRedEnvelope, 3)
            shouldLoadRandomMessage = true
            startDelayOneRandomMessage(9)
        }
    }

    /** 处理新人红包领取结果 */
    private fun onNewerRedResult(bean: ChatGroupResultBean?) {
        if (isDestroyedOrDetached() || bean == null) return

        // The status is set on the bean and also through updateRedEnvelopeStatus so the visible
        // row redraws. needShowMoneyAfterResult makes the later return from the result page show
        // the money dialog with a new-message request.
        isRedProcessing = false
        currentRedEnvelope?.hb_status = 2
        updateRedEnvelopeStatus(currentRedEnvelope, 2)
        needShowMoneyAfterResult = true
        bean.is_newer_red = true
        openResultPage(bean)
    }

    /** 处理页面数据 */
    private fun onPageResult(resource: Resource<ChatGroupPageBean>?) {
        // The status layout sees every resource, including loading and error states, before the
        // detach check. pageBean takes resource.data whatever the status, but only SUCCESS
        // rebuilds the list.
        mDatabind.statusLayout(resource)
        if (isDestroyedOrDetached()) return
        if (resource != null) {
            pageBean = resource.data
            when (resource.status) {
                Status.SUCCESS -> {
                    refreshChatList()
                }

                else -> {}
            }
        }
    }

    /** 处理历史消息 */
    @SuppressLint("NotifyDataSetChanged")
    private fun onMessageBack(it: ChatGroupMessageBackBean?) {
        if (isDestroyedOrDetached()) return

        // If the batch holds an envelope, the earliest unclaimed envelope already listed is closed
        // first (groups 1 and 2 only). The whole batch is then appended at the end, and the list
        // jumps to the last item without animation.
        if (it != null) {
            val data = it.list
            val redIndex = it.list?.indexOfFirst { chat ->
                chat.type == 1
            }
            if (redIndex != -1) {
                finishTookLastRed()
            }
            if (data?.isNotEmpty() == true) {
                data.forEach { message ->
                    messageList = appendMessage(message, messageList!!)
                }
            }
            mAdapter.items = messageList!!
            mAdapter.notifyDataSetChanged()
            mDatabind.rvMessage.scrollToPosition((messageList?.size ?: 0) - 1)
            //拼手气红包倒计时
            if (groupType == 3 && redIndex != -1) {
                goCountDownForSpellSpeedGroup()
            }
        }
    }

    /** 处理红包领取结果 */
    private fun onRedEnvelopeResult(bean: ChatGroupResultBean?) {
        if (isDestroyedOrDetached() || bean == null) return
        // The current envelope is marked status 2 before the result is shown or deferred, so the
        // row reads as claimed even while the fragment is paused.
        currentRedEnvelope?.hb_status = 2
        updateRedEnvelopeStatus(currentRedEnvelope, 2)

        //页面不可见时，等 onResume 后再展示结果
        if (isResumed) {
            showRedResult(bean)
        } else {
            pendingResumeResult = true
        }

        // Only groups 1 and 2 set isRedProcessing in onRedEnvelopeClick, so only they release it
        // here.
        when (groupType) {
            1, 2 -> {
                isRedProcessing = false
            }
        }
    }

    /** 处理随机消息过期 */
    private fun onRandomMessageExpire(it: Boolean?) {
        // Only a true value counts. For groups 1 and 2 the earliest unclaimed envelope becomes
        // status 5 and the lock is released; group 3 ignores the event.
        if (isDestroyedOrDetached() || it != true) return

        LogUtil.d("ChatGroupFragment", "get_one_random_msg333:expire")
        when (groupType) {
            1, 2 -> {
                finishTookLastRed()
                isRedProcessing = false
            }
        }
    }

    /** 处理页面刷新数据 */
    private fun onRefreshBean(it: ChatGroupPageRefreshBean?) {
        if (isDestroyedOrDetached() || it == null) return

        // The whole refresh bean is replaced, then updateMoneyProgress pushes user_money and
        // redraws the withdrawal progress.
        refreshBean = it
        updateMoneyProgress()
    }

    /** 处理分页消息 */
    private fun onFeedMessage(bean: ChatGroupFeedMessageBean?) {
        if (isDestroyedOrDetached() || bean == null) return

        // Only the first item of the list is used; an empty or null list changes nothing.
        if ((bean.list?.size ?: 0) <= 0) return

        val messageBean = bean.list?.get(0)
        // appendMessage adds the item without notifying, so the adapter observer sees it only
        // through the notifyItemInserted below. If the fed item is an ad, the observer finds a
        // MessageLeftADBean at that index and does not count it.
        messageList = appendMessage(messageBean, messageList!!)

        mAdapter.items = messageList!!
        val size = messageList?.size ?: 0
        if (size > 1) {
            // The fed item's position is insertPosition when one was recorded, otherwise the last
            // index; it is moved there from the end, past messages that came in meanwhile.
            // Notifying is skipped if that index is past the end of the list.
            val index = if (insertPosition != -1) insertPosition else size - 1
            // Example: 11 items after the append and insertPosition 8; the item at index 10 moves
            // to 8, the insert at 8 is notified and rows from 7 onward are refreshed.
            if (index < mAdapter.items.size) {
                messageList!!.add(index, messageList!!.removeAt(size - 1))
                mAdapter.notifyItemInserted(index)
                mAdapter.notifyItemRangeChanged(index - 1, size - 1)
            }
            // isListAutoScroll is false while the user is touching the list and until
            // resumeScrollRunnable runs, so new items do not pull the view away.
            if (isListAutoScroll) {
                mDatabind.rvMessage.smoothScrollToPosition(size - 1)
            }
        }
    }

    /** 处理随机消息 */
    private fun onRandomMessage(bean: ChatGroupRandomMessageBean?) {
        if (isDestroyedOrDetached()) return

        if (bean != null && (bean.list?.size ?: 0) > 0) {
            // An incoming envelope closes the earliest unclaimed one in groups 1 and 2 before the
            // new message is appended.
            val redIndex = bean.list?.indexOfFirst { chat ->
                chat.type == 1
            }
            if (redIndex != -1) {
                finishTookLastRed()
            }
            val messageBean = bean.list?.get(0)
            messageList = appendMessage(messageBean, messageList!!)
            mAdapter.items = messageList!!
            // After the append the new item sits at index - 1, and the range change also rebinds
            // the previous row.
            val index = (messageList?.size ?: 0)
            if (index > 0) {
                mAdapter.notifyItemInserted(index - 1)
                mAdapter.notifyItemRangeChanged(index - 2, index - 1)
                if (isListAutoScroll) {
                    mDatabind.rvMessage.smoothScrollToPosition(index - 1)
                }
            }

            //拼手气红包倒计时
            if (groupType == 3 && redIndex != -1) {
                goCountDownForSpellSpeedGroup()
            }
            // Both branches schedule the next delayed load, so the random-message loop keeps
            // running as long as the gates in startDelayOneRandomMessage pass.
            startDelayOneRandomMessage(4)
        } else {
            startDelayOneRandomMessage(3)
        }
    }

    /** 处理领取下一个红包 */
    private fun onNextRedEnvelope(bean: ChatGroupGetNextRedBean?) {
        if (isDestroyedOrDetached()) return

        // When the view model reports finish, this only shows the run-out toast and does not set
        // needLoadNextRed again.
        if (bean?.finish == true) {
            ToastHelper.show(getString(R.string.chat_group_tip_red_run_out))
            return
        }

        // Unlike onRandomMessage, an envelope received here does not close the previous unclaimed
        // one.
        if (bean != null && (bean.list?.size ?: 0) > 0) {
            val messageBean = bean.list?.get(0)
            messageList = appendMessage(messageBean, messageList!!)
            mAdapter.items = messageList!!
            val index = messageList?.size ?: 0
            if (index > 0) {
                mAdapter.notifyItemInserted(index - 1)
                mAdapter.notifyItemRangeChanged(index - 2, index - 1)
                if (isListAutoScroll) {
                    mDatabind.rvMessage.smoothScrollToPosition(index - 1)
                }
            }

            val redIndex = bean.list?.indexOfFirst { chat ->
                chat.type == 1
            }
            //拼手气红包倒计时
            if (groupType == 3 && redIndex != -1) {
                goCountDownForSpellSpeedGroup()
            }
        } else {
            // An empty answer re-arms needLoadNextRed, so a later loadOneRandomMessage call
            // (network change in group 3 or the arrived dialog) can retry.
            needLoadNextRed = true
        }
    }

    /** 处理网络变化 */
    private fun onNetworkChange() {
        //快速点击检测
        if (!ClickThrottle.allow("networkChange", 800)) return
        // The throttle keyed "networkChange" ignores broadcasts within 800 ms of each other. In
        // group 3, loadOneRandomMessage acts only if needLoadNextRed was left set.
        startDelayOneRandomMessage(8)

        when (groupType) {
            3 -> loadOneRandomMessage()
        }
    }

    /** 返回 true 拦截事件，false 继续传播 */
    private fun onListTouch(v: View, event: MotionEvent): Boolean {
        // Returning false leaves scrolling to the RecyclerView. Finger down pauses auto-scroll and
        // cancels any pending resume.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                LogUtil.d("ChatGroupFragment", "list_down_can_not_scroll")
                mDatabind.root.removeCallbacks(resumeScrollRunnable)
                isListAutoScroll = false
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                LogUtil.d("ChatGroupFragment", "list_up_can_not_scroll")
                // Auto-scroll resumes static_oper_time seconds after the finger lifts; for example
                // 5 gives 5000 ms. A missing value gives 0 ms, so it resumes on the next frame.
                mDatabind.root.postDelayed(
                    resumeScrollRunnable,
                    (pageBean?.static_oper_time ?: 0) * 1000L
                )
            }
        }
        return false
    }

    /** 列表恢复自动滚动到底部 */
    private fun onListScrollCountDown() {
        LogUtil.d("ChatGroupFragment", "list_up_count_down_can_scroll")
        // Restores auto-scroll and moves to the newest item. The scroll is skipped on an empty
        // list.
        isListAutoScroll = true
        val itemCount = mAdapter.items.size
        if (itemCount > 0) {
            mDatabind.rvMessage.smoothScrollToPosition(itemCount - 1)
        }
    }

    /** 下拉加载更多 */
    private fun onRefresh() {
        if (isDestroyedOrDetached()) return

        // Page action 2 with the default page index 1. refreshChatList then inserts the batch at
        // the top or bottom according to pullMoreAddPosition.
        requestChatGroupPage(2)
    }

    /** 延时加载随机消息 */
    private fun onDelayedLoad() {
        // Runs from delayedLoadRunnable 10 s after a group 1 first page that contained newer
        // envelopes (hb_type 3 or 4). Tapping a newer envelope in onRedEnvelopeClick removes the
        // pending post.
        shouldLoadRandomMessage = true
        startDelayOneRandomMessage(1)
    }

    /** 处理结果页返回结果 */
    private fun onActivityResultReceived(result: ActivityResult) {
        // Only RESULT_OK is handled. A missing extra becomes "0.00", and toPlainString avoids
        // exponent notation, so "1E+1" turns into "10". A non-numeric extra makes the BigDecimal
        // constructor throw NumberFormatException.
        if (result.resultCode == Activity.RESULT_OK) {
            val money = result.data?.getStringExtra("chat_group_get_money") ?: "0.00"
            val format = BigDecimal(money).toPlainString()

            // The flag is consumed once. It is set by onNewerRedResult, or by showRedResult in
            // group 3, and it makes the dialog ask for a new message.
            if (needShowMoneyAfterResult) {
                needShowMoneyAfterResult = false
                showRedArrivedDialog(format, true, true)
            } else {
                showRedArrivedDialog(format, backFromResultPage = true)
            }
        }
    }

    /** 打开结果页 */
    private fun openResultPage(bean: ChatGroupResultBean) {
        bean.run {
            // group_type is written onto the result bean, then the whole bean is serialised into
            // the arguments. this@run names the bean because this inside apply is the new
            // fragment; launching through resultLauncher routes the return to
            // onActivityResultReceived.
            group_type = groupType
            val result = ChatGroupResultFragment().apply {
                arguments = bundleOf("chat_group_take_red_result" to gson.toJson(this@run))
            }
            BaseReplaceFragmentActivity.launch(
                result,
                mActivity,
                resultLauncher
            )
        }
    }

    /** 检测新人红包是否过期 */
    private fun checkNewerRedExpire(callPosition: Int) {
        // callPosition is only logged. The answer arrives in onNewerRedExpire.
        LogUtil.d("ChatGroupFragment", "check_newer_red_expire:call_position=$callPosition")
        mActivity?.let {
            LoadingHelper.show(it, "检测中")
        }
        mViewModel.checkNewerRedExpire()
    }

    /** 领取当前红包 */
    private fun requestRedEnvelopeReceive(callPosition: Int) {
        LogUtil.d(
            "ChatGroupFragment",
            "get_one_random_msg222:$callPosition  ${currentRedEnvelope?.hongbao_id}"
        )
        mActivity?.let {
            LoadingHelper.show(it, "正在领取中")
        }
        // A missing hongbao_id is sent as an empty string, and a null groupType is sent as the
        // string "null".
        mViewModel.takeRedEnvelope(currentRedEnvelope?.hongbao_id ?: "", groupType.toString())
    }

    /** 请求群组页面数据 */
    private fun requestChatGroupPage(pageActionType: Int, pageIndex: Int? = 1) {
        // Action 1 is a fresh load (from onResume and onWakeUp); action 2 is a pull-down.
        // refreshChatList chooses between clear-and-fill and insert from pageBean.pageActionType.
        mViewModel.requestChatPage(pageActionType.toString(), groupType.toString(), pageIndex)
    }

    /** 解析、设置参数 */
    private fun readArguments(savedInstanceState: Bundle?) {
        // A saved bundle takes priority over the arguments, and a missing type becomes -1 in both
        // sources.
        groupType = if (savedInstanceState != null)
            savedInstanceState.getInt("chat_group_type", -1)
        else
            arguments?.getInt("chat_group_type", -1)

        groupName = if (savedInstanceState != null
            && savedInstanceState.getString("chat_group_name", "") != null
        ) savedInstanceState.getString("chat_group_name", "")
        else arguments?.getString("chat_group_name", "")

        // With a saved bundle the value comes from getString, so it is a String and never equals
        // false. Only a fresh start whose arguments hold false, or lack the key, throws.
        val isLegalJump: Any? = savedInstanceState?.getString("chat_group_is_legal_jump", "")
            ?: arguments?.getBoolean("chat_group_is_legal_jump", false)
        if (isLegalJump == false) throw IllegalAccessError("Please use 'ChatGroupNavigator' to jump!")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the type and name are saved; readArguments reads them back on recreation.
        outState.putInt("chat_group_type", groupType ?: -1)
        outState.putString("chat_group_name", groupName)
    }

    override fun onWakeUp() {
        // Called by the lottery page registered in onMoneyTaskClick. It reloads as a fresh page,
        // which clears and refills the message list.
        requestChatGroupPage(1)
    }

    /** 加载下一条红包消息 */
    @Synchronized
    private fun loadOneRandomMessage() {
        // needLoadNextRed is a one-shot gate. It is cleared before the request, so the countdown
        // completion, a network change and the dialog callback together trigger at most one
        // request until it is set again.
        if (!needLoadNextRed || isDestroyedOrDetached() || !isVisible) return
        if (!AppStateHelper.isActive(mActivity!!)) return
        needLoadNextRed = false
        mViewModel.loadRandomMessage(groupType.toString())
    }

    /** 请求一条分页消息 */
    private fun loadFeedMessage() {
        if (mActivity == null) return

        LogUtil.d(
            "ChatGroupFragment",
            "request_one_feed_message:${mViewModel.isLoadingFeed} ${mViewModel.pageResult.value?.data != null}   $isVisible  ${
                AppStateHelper.isActive(mActivity!!)
            }"
        )
        // Called from the adapter observer. A request is skipped while the view model is already
        // loading a feed item, before the page exists, while hidden, or while the app is not
        // active.
        if (isDestroyedOrDetached() || mViewModel.isLoadingFeed || mViewModel.pageResult.value?.data == null || !isVisible) return
        if (!AppStateHelper.isActive(mActivity!!) || !isVisible || isDestroyedOrDetached()) return
        mViewModel.loadFeed()
    }

    /** 初始化广播 */
    private fun registerNetworkReceiver() {
        networkReceiver = NetworkReceiver()
        // CONNECTIVITY_ACTION broadcasts reach onNetworkChange. The receiver is kept in a field so
        // onDestroyView can unregister it.
        networkReceiver?.setListener(this::onNetworkChange)
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        mActivity?.registerReceiver(networkReceiver, filter)
    }

    /** 注册结果页返回监听 */
    private fun registerResultLauncher() {
        // Results from the page opened in openResultPage arrive in onActivityResultReceived.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onActivityResultReceived(result)
            }
    }

    /** 设置监听 */
    private fun setupListeners() {
        mDatabind.refreshLayout.setOnRefreshListener { this.onRefresh() }
        // Tapping the input bar opens ChatGroupInputDialog instead of typing in place.
        mDatabind.includeInput.root.setOnClickListener(this::onFeedClick)
    }

    /** 设置 RecyclerView */
    private fun setupRecyclerView() {
        // Each item class chosen in appendMessage needs a binder here. The envelope binder gets
        // groupRedEnvelopeListener, which already holds its value because property initialisers
        // run at construction.
        mAdapter.register(MessageLeftTextBean::class.java, MessageLeftTextViewBinder())
        mAdapter.register(MessageRightTextBean::class.java, MessageRightTextViewBinder())
        mAdapter.register(
            MessageLeftRedEnvelopeBean::class.java,
            MessageLeftRedEnvelopeViewBinder(groupRedEnvelopeListener)
        )
        mAdapter.register(MessageLeftADBean::class.java, MessageLeftADViewBinder())
        // Counts non-ad inserts toward appear_ad_msg_num (default 3). notifyDataSetChanged does
        // not call onItemRangeInserted, so full page loads are not counted. Example with threshold
        // 3: single inserts at 5, 6 and 7 reach 3 at positionStart 7, so insertPosition becomes 8,
        // a feed item is requested and the count resets.
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                LogUtil.d("ChatGroupFragment","has_data_insert:positionStart=$positionStart  itemCount=$itemCount currentInsertMsgCount=$currentInsertMsgCount appear_ad_msg_num=${pageBean?.appear_ad_msg_num}")
                //累计插入的非广告消息数量达到阈值后，请求一条分页消息
                val isAdInserted = mAdapter.items[positionStart] is MessageLeftADBean
                if (!isAdInserted) {
                    currentInsertMsgCount += itemCount
                    LogUtil.d("ChatGroupFragment","final_currentInsertMsgCount=$currentInsertMsgCount")
                    if (currentInsertMsgCount >= (pageBean?.appear_ad_msg_num ?: 3)) {
                        LogUtil.d("ChatGroupFragment","final_current_insert_position=$currentInsertMsgCount")
                        insertPosition = positionStart + 1
                        loadFeedMessage()
                        currentInsertMsgCount = 0
                    }
                }
            }
        })
        mDatabind.rvMessage.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // With no item animator, inserts and status changes redraw immediately.
        mDatabind.rvMessage.itemAnimator = null
        mDatabind.rvMessage.adapter = mAdapter
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        mDatabind.rvMessage.setOnTouchListener(this::onListTouch)
    }

    /** 将消息转换为对应类型的条目并加入列表，消息为空时返回 null */
    @SuppressLint("NotifyDataSetChanged")
    private fun appendMessage(
        bean: ChatGroupMessageBean?,
        list: MutableList<Any>
    ): MutableList<Any>? {
        // Returns null for a null bean; otherwise it returns the same list it was given, grown by
        // at most one item.
        if (bean == null) return null

        // New envelopes start with status 1, which goCountDownForSpellSpeedGroup and
        // finishTookLastRed treat as unclaimed. group_type is set before serialising so the item
        // class carries it too.
        if (bean.type == 1) bean.hb_status = 1
        bean.group_type = groupType
        // The bean is serialised to JSON and parsed again as the item class its binder expects. An
        // unknown type is shown as a left text. A parse failure is swallowed by runCatching and the
        // message is dropped, but the list is still returned.
        val jsonBean = gson.toJson(bean)
        val clz = when (bean.type) {
            1 -> MessageLeftRedEnvelopeBean::class.java        // 红包
            2 -> MessageLeftTextBean::class.java               // 左侧文本
            3 -> MessageRightTextBean::class.java              // 右侧文本
            4 -> MessageLeftADBean::class.java                 // 左侧广告
            else -> MessageLeftTextBean::class.java
        }
        kotlin.runCatching {
            val itemBean = gson.fromJson(jsonBean, clz)
            list.add(itemBean)
        }
        return list
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    private fun refreshChatList() {
        mDatabind.refreshLayout.apply {
            // Enables pull-to-refresh from the first successful page on and stops any running
            // refresh spinner.
            setEnabledRefresh(true)
            setRefreshing(false)
        }

        // The member count is appended in brackets, for example a count of 128 shows as "(128)"
        // after the name; a null count prints "null".
        mDatabind.tvPeopleNum.text = groupName + "(${pageBean?.people_num})"
        // Money and task fields are copied from the page into refreshBean. ew_tx_task fields are
        // set only if refreshBean already holds a task object, while hb_tx_task is replaced
        // outright.
        refreshBean?.run {
            user_money = pageBean?.user_money
            ew_tx_task?.run {
                sy_dk_num = pageBean?.sy_dk_num
                user_video_num = pageBean?.user_video_num
                video_num = pageBean?.video_num
                has_de_tx = pageBean?.has_de_tx
            }
            hb_tx_task = pageBean?.hb_tx_task
        }
        updateMoneyProgress()

        //加载更多时，滚动到新加入的最后一条
        var currentScrollIndex = 0
        when (pageBean?.pageActionType) {
            1 -> {
                // A fresh load discards every current item and rebuilds the list from the page.
                messageList?.clear()
                val data = pageBean?.list
                if (data?.isNotEmpty() == true) {
                    data.forEach { message ->
                        messageList = appendMessage(message, messageList!!)
                    }
                }
            }

            2 -> {
                val redIndex = pageBean?.list?.indexOfFirst { chat ->
                    chat.type == 1
                }
                if (redIndex != -1) {
                    finishTookLastRed()
                }
                // A pull-down builds its batch in a separate list, then inserts it at index 0 when
                // pullMoreAddPosition is 1, otherwise at the end. currentScrollIndex is the
                // batch's last index counted from the top; for example 5 older messages inserted
                // at the top scroll to index 4.
                var list: MutableList<Any>? = mutableListOf()
                val data = pageBean?.list
                if (data?.isNotEmpty() == true) {
                    data.forEach { message ->
                        list = appendMessage(message, list!!)
                    }
                    val size = list?.size ?: 0
                    if (size > 0) {
                        currentScrollIndex = size - 1
                        messageList?.addAll(
                            if (pageBean?.pullMoreAddPosition == 1) 0 else mAdapter.items.size,
                            list!!
                        )
                    }
                }
            }
        }

        mAdapter.items = messageList!!
        // The whole list is redrawn after either branch.
        mAdapter.notifyDataSetChanged()
        when (pageBean?.pageActionType) {
            1 -> {
                if (pageBean?.finish == true) {
                    ToastHelper.show(getString(R.string.chat_group_tip_red_run_out))
                }

                if ((messageList?.size ?: 0) > 0) {
                    mDatabind.rvMessage.smoothScrollToPosition((messageList?.size ?: 0) - 1)
                }
                // Groups other than 1 start the random timer at once. Group 1 with newer envelopes
                // (hb_type 3 or 4) in the list waits 10 s through delayedLoadRunnable; without
                // them it enables random messages now.
                if (groupType != 1) {
                    startDelayOneRandomMessage(6)
                } else {
                    //列表中已有类型 3、4 的红包时，延迟 10 秒再加载随机消息
                    if (hasRedEnvelopeType(intArrayOf(3, 4))) {
                        needPostDelayedRefresh = true
                    } else {
                        shouldLoadRandomMessage = true
                        startDelayOneRandomMessage(5)
                    }

                    // needPostDelayedRefresh is set and consumed within this same call.
                    if (needPostDelayedRefresh) {
                        needPostDelayedRefresh = false
                        mDatabind.rvMessage.postDelayed(
                            delayedLoadRunnable,
                            10000L
                        )
                    }
                }
            }

            2 -> {
                mDatabind.rvMessage.scrollToPosition(currentScrollIndex)
            }
        }

        //拼手气红包倒计时
        if (groupType == 3 && pageBean?.list?.indexOfFirst { chat ->
                chat.type == 1
            } != -1) {
            goCountDownForSpellSpeedGroup()
        }

        //进群任务奖励，每天展示一次
        if (pageBean?.cpad_switch_mrscjrhbqym
            == 1 && (!DateUtils.checkDayFlag(63) || SpHelper.getString("KEY_ENTER_CHAT_GROUP", "")?.isEmpty() != false)
        ) {
            TaskHelper.showTaskAward(mActivity, 10014)
            SpHelper.putString("KEY_ENTER_CHAT_GROUP", DateUtils.getCurrentDate())
        }
    }

    /** 拼手气倒计时（以第一个未领取的红包为准），结束后加载下一条红包 */
    private fun goCountDownForSpellSpeedGroup() {
        LogUtil.d(
            "ChatGroupFragment",
            "spell_speed_group_count_down_job:${spellSpeedCountDownJob?.isCompleted}  ${spellSpeedCountDownJob?.isCancelled} ${spellSpeedCountDownJob?.isActive}"
        )
        // A running countdown is kept; a null or finished job lets a new one start. The target is
        // the first envelope in list order with status 1.
        if (spellSpeedCountDownJob?.isCompleted == false) return
        val redBean = mAdapter.items.find {
            it is MessageLeftRedEnvelopeBean && it.hb_status == 1
        } as? MessageLeftRedEnvelopeBean
        var expire = redBean?.expire ?: 0
        LogUtil.d("ChatGroupFragment", "spell_speed_group_count_down:$expire")
        // expire is counted down once per second; for example an expire of 30 completes after
        // about 30 s. With no unclaimed envelope, or an expire of 0 or less, no job starts and
        // nothing is loaded.
        if (redBean != null && expire > 0) {
            spellSpeedCountDownJob =
                lifecycleScope.launch {
                    while (expire > 0) {
                        delay(1000)
                        expire--
                    }
                }
            // Only a normal completion (null cause) loads the next envelope. Cancellation from
            // onRedEnvelopeClick or onDestroyView passes a cause and skips the load.
            spellSpeedCountDownJob?.invokeOnCompletion {
                LogUtil.d(
                    "ChatGroupFragment",
                    "start_next_red:${it?.localizedMessage}  ${it?.message}"
                )
                if (it == null) {
                    needLoadNextRed = true
                    loadOneRandomMessage()
                }
            }
        }
    }

    /** 点击输入栏 */
    private fun onFeedClick(v: View) {
        // The input dialog is blocked until the page data has loaded.
        mViewModel.pageResult.value?.data ?: run {
            ToastHelper.show("请耐心等待页面数据加载完成！")
            return
        }
        showInputDialog()
    }

    /** 展示输入弹窗 */
    private fun showInputDialog() {
        inputPopupView?.requestFocus()
        // The dialog is rebuilt when none exists or after a send from it (inputDialogPending is
        // set by onSendMessage(2)); otherwise a dismissed dialog is shown again. Typing keeps
        // inputText trimmed and the bar's activated state in sync.
        if (inputPopupView == null || inputDialogPending) {
            inputDialogPending = false
            inputPopupView = ChatGroupInputDialog.show(activity, onInputText = { text ->
                mDatabind.includeInput.edit.isActivated = !TextUtils.isEmpty(text)
                mViewModel.inputText.value = text.trim()
            }, onSendClick = { text ->
                mDatabind.controller?.onSendMessage(2)
                LogUtil.d("ChatGroupFragment", "send_content:$text")
            })
        } else if (inputPopupView?.isDismiss() == true) {
            inputPopupView?.show()
        }
    }

    /** 将第一个未领取的红包标记为已领完 */
    private fun finishTookLastRed() {
        // Groups 1 and 2 only. A single call changes at most one envelope, the first with status 1
        // in list order, to status 5.
        when (groupType) {
            1, 2 -> {
                LogUtil.d("ChatGroupFragment", "finish_took_last_red start")
                for (position in 0 until mAdapter.items.size) {
                    val item = mAdapter.items[position]
                    if (item is MessageLeftRedEnvelopeBean) {
                        if (item.hb_status == 1) {
                            LogUtil.d("ChatGroupFragment", "finish_took_last_red position=$position")
                            updateRedEnvelopeStatus(item, 5)
                            break
                        }
                    }
                }
            }
        }
    }

    /** 更新列表中红包的状态 */
    private fun updateRedEnvelopeStatus(bean: MessageLeftRedEnvelopeBean?, status: Int) {
        val list = mAdapter.items
        // The bean is located by indexOf, and only a bean found in the adapter list is updated and
        // its row redrawn.
        val index = list.indexOf<Any?>(bean)
        if (index != -1 && mAdapter.items[index] is MessageLeftRedEnvelopeBean) {
            (mAdapter.items[index] as MessageLeftRedEnvelopeBean).hb_status = status
            mAdapter.notifyItemChanged(index)
        }
    }

    /** 处理点击红包 */
    private fun onRedEnvelopeClick(bean: MessageLeftRedEnvelopeBean) {
        if (isDestroyedOrDetached()) return

        // The order matters: checks run, then the envelope is stored, then groups 1 and 2 take the
        // processing lock, where requestMoney runs only if the lock was free.
        if (!checkRedEnvelopeClick(bean))
            return
        currentRedEnvelope = bean

        when (groupType) {
            1, 2 -> {
                if (!isRedProcessing) {
                    mViewModel.requestMoney()
                }
                isRedProcessing = true
            }
        }

        val isNewerRed = bean.hb_type == 3 || bean.hb_type == 4
        LogUtil.d("ChatGroupFragment", "is_newer:${isNewerRed}  red_type:${bean.hb_type}")

        // In group 1 a newer envelope cancels the delayed random load; hb_type 4 then goes
        // straight to the expiry check and skips the ads. In group 3 the countdown is cancelled so
        // its completion does not load another envelope.
        when (groupType) {
            1 -> {
                if (isNewerRed) {
                    mDatabind.rvMessage.removeCallbacks(delayedLoadRunnable)
                    if (bean.hb_type == 4) {
                        checkNewerRedExpire(1)
                        return
                    }
                }
            }
            3 -> {
                if (spellSpeedCountDownJob?.isCancelled == false
                    || spellSpeedCountDownJob?.isCompleted == false
                    || spellSpeedCountDownJob?.isActive == true
                ) {
                    spellSpeedCountDownJob?.cancel()
                }
            }
        }

        // hb_type 1 or 3 play the full ad, then post code 10001. hb_type 2 with ad_status 1 plays
        // the short ad, then posts code 10002. Anything else is taken directly.
        if (bean.hb_type == 1 || bean.hb_type == 3) {
            ADTransitionDialog.show(mActivity, doAfterFullVideo = {
                openRedEnvelopeResult(isNewerRed)
            })
        } else {
            if (bean.hb_type == 2 && bean.ad_status == 1) {
                ADTransitionDialog.show(mActivity, "观看5s广告即可到账", {
                    isRedProcessing = false
                    EventBus.getDefault().post(ChatGroupFinishEvent(hashCode(), 24002, 10002))
                })
            } else {
                requestRedEnvelopeReceive(2)
            }
        }
    }

    /** 请求用户钱数信息 */
    private fun requestMoneyInfo() {
        mViewModel.requestUserMoney()
    }

    /**
     * 更新金钱数据和进度
     */
    @SuppressLint("SetTextI18n")
    private fun updateMoneyProgress() {
        // A null user_money is pushed as the string "null". A has_de_tx of 1 hides the progress
        // block entirely.
        mViewModel.userMoney.value = refreshBean?.user_money.toString()
        if (refreshBean?.ew_tx_task?.has_de_tx == 1) {
            //完成全部提现进度
            mDatabind.includeMoneyWithdrawProgress.root.gone()
            return
        }
        val videoNum = refreshBean?.ew_tx_task?.video_num ?: 0
        val userVideoNum = refreshBean?.ew_tx_task?.user_video_num ?: 0
        // Example: video_num 5 and user_video_num 2 give max 5, progress 2 and the text "2/5". The
        // text is read back from the ProgressBar, which clamps progress to max, so 7 of 5 shows
        // "5/5".
        if (videoNum > 0) {
            mDatabind.includeMoneyWithdrawProgress.apply {
                if (root.isVisible != true)
                    root.visible()
                progressBar.max = videoNum
                progressBar.progress = userVideoNum
                tvProgress.text = "${progressBar.progress}/${progressBar.max}"
            }
        } else {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
        }
    }

    /** 展示结果 */
    private fun showRedResult(bean: ChatGroupResultBean?) {
        bean ?: return
        // Small envelopes (hb_type 2) show the arrived dialog directly, and group 3 asks it to
        // load the next envelope. Other types open the result page, and group 3 sets the flag that
        // makes the return do the same.
        if (currentRedEnvelope?.hb_type == 2) {
            val format = BigDecimal(bean.hongbao_money ?: "0.00").toPlainString()
            showRedArrivedDialog(format, groupType == 3)
        } else {
            if (groupType == 3) {
                needShowMoneyAfterResult = true
            }
            openResultPage(bean)
        }
    }

    /** 设置状态栏 */
    private fun setupStatusBar() {
        ActivityBarHelper.setTransparent(activity)
        // The window is made transparent, so the placeholder view is sized to the status bar
        // height to keep content below it.
        ViewHelper.setHeightV2(mDatabind.flStatusBar, ActivityBarHelper.getStatusBarHeight(activity))
    }

    /** 处理当前群组点击红包 */
    private fun checkRedEnvelopeClick(bean: MessageLeftRedEnvelopeBean?): Boolean {
        var tips = ""
        // The status toasts apply only when the tapped envelope has the same hongbao_id as the
        // stored one; a different envelope skips them. Status 1 or any other value gives an empty
        // tip and passes.
        if (bean?.hongbao_id == currentRedEnvelope?.hongbao_id) {
            tips = when (currentRedEnvelope?.hb_status) {
                2 -> {
                    "该红包已领取！"
                }

                3 -> {
                    "该红包已过期！"
                }

                4 -> {
                    "该红包已失效！"
                }

                5 -> {
                    "该红包已领完！"
                }

                else -> {
                    ""
                }
            }
            if (!TextUtils.isEmpty(tips)) {
                ToastHelper.show(tips)
                return false
            }
        }

        // This check reads the stored envelope's type, which on a new tap is still the previously
        // tapped one.
        if (currentRedEnvelope?.hb_type == 3 || currentRedEnvelope?.hb_type == 4) {
            if (mViewModel.isChecking) {
                tips = "该红包检测中，请勿重复操作！"
                ToastHelper.show(tips)
                return false
            }
        }
        // A take in flight blocks taps on every envelope, not just the current one.
        if (mViewModel.isLoadingTake || mViewModel.isTaking) {
            tips = "该红包领取中，请勿重复领取！"
            ToastHelper.show(tips)
            return false
        }
        return true
    }

    /** 红包过渡弹窗回调 */
    private fun openRedEnvelopeResult(isNewer: Boolean) {
        // The lock is released before posting, and the event handler then runs the take or the
        // newer-envelope check.
        isRedProcessing = false
        EventBus.getDefault().post(ChatGroupFinishEvent(hashCode(), 24002, 10001, if (isNewer) "take_newer_red" else null))
    }

    /** 列表中是否有指定类型的红包 */
    @Synchronized
    private fun hasRedEnvelopeType(hbTypes: IntArray): Boolean {
        // Scans the whole list without stopping early and returns true if any envelope's hb_type
        // is in hbTypes.
        var hasRed = false
        mAdapter.items.forEachIndexed { _, it ->
            var message: MessageLeftRedEnvelopeBean?
            it.run {
                message = if (this is MessageLeftRedEnvelopeBean)
                    this
                else null
            }
            if (message != null) {
                hbTypes.forEach { hbType ->
                    if (message!!.hb_type == hbType) {
                        hasRed = true
                    }
                }
            }
        }
        return hasRed
    }

    /** 设置红包列表监听 */
    private val groupRedEnvelopeListener: RedEnvelopeListener =
        object : RedEnvelopeListener {
            // Every envelope row tap from MessageLeftRedEnvelopeViewBinder arrives here.
            override fun openRedEnvelope(redEnvelopeBean: MessageLeftRedEnvelopeBean) {
                onRedEnvelopeClick(redEnvelopeBean)
            }
        }

    /** 领取小额红包累计达到配置间隔后，展示任务奖励 */
    private fun checkSmallRedPacket() {
        // Example: stored 10, rate 5, xehb_num 15 gives a difference of 5, so 15 is stored and the
        // award shows; xehb_num 13 does nothing and leaves 10 stored. A missing last result or a
        // non-numeric rate or count does nothing.
        val value = mViewModel.redEnvelopeResult.value ?: return
        val savedNum = SpHelper.getInt("KEY_GET_SMALL_RED_PACKET_CPAD", 0)
        val rate = AppConfigHolder.mAppConfigBean.xehb_ad_cp_rate.toIntOrNull()
        val xehbNum = value.xehb_num?.toIntOrNull()
        if (rate != null && xehbNum != null) {
            if (savedNum == xehbNum) return
            if (xehbNum - savedNum >= rate) {
                SpHelper.putInt("KEY_GET_SMALL_RED_PACKET_CPAD", xehbNum)
                TaskHelper.showTaskAward(requireActivity(), TaskIds.SMALL_RED_PACKET)
            }
        }
    }

    /** 红包领取结果页返回次数统计，到达一定次数之后，就会弹出任务 */
    private fun handleBackFromResultCount() {
        // A threshold of 0 or null turns the counter off. The stored count restarts at 0 whenever
        // the threshold differs from the one held in memory, which is 0 in a new instance. Example
        // with threshold 3: three returns store 1 and 2, then the third shows the award and stores
        // 0.
        val curBackFromResultNum = pageBean?.cpad_switch_reward_run_view ?: 0
        if (curBackFromResultNum > 0) {
            var remainNum = SpHelper.getInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", 0)
            if (backFromResultNum != curBackFromResultNum) {
                backFromResultNum = curBackFromResultNum
                remainNum = 0
            }
            remainNum++
            LogUtil.d(
                "ChatGroupFragment",
                "back_from_count=$remainNum  curBackFromResultNum=$curBackFromResultNum"
            )
            if (remainNum >= curBackFromResultNum) {
                TaskHelper.showTaskAward(mActivity, 10015)
                SpHelper.putInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", 0)
            }else {
                SpHelper.putInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", remainNum)
            }
        }
    }

    /** 展示红包到账对话框 */
    private fun showRedArrivedDialog(
        money: String,
        needSendNewMsg: Boolean? = false,
        backFromResultPage: Boolean? = false
    ) {
        // The money region's window top is measured once and cached in the field and in
        // preferences. A result of 0, such as before layout, is measured again on the next call.
        if (moneyRegionTop <= 0) {
            val moneyRegionLocation = IntArray(2).apply {
                mDatabind.includeMoneyRegion.root.getLocationInWindow(this)
                moneyRegionTop = this[1]
            }
            SpHelper.putInt("KEY_CHAT_GROUP_MONEY_REGION_TOP", moneyRegionTop)
            LogUtil.d(
                "ChatGroupFragment",
                "money_region_x:${DensityUtils.px2dp(moneyRegionLocation[0])},y:${DensityUtils.px2dp(moneyRegionLocation[1])}"
            )
        }
        val userMoney = refreshBean?.user_money ?: "0.00"
        // On position callback: money is refreshed, small envelopes update the award counter,
        // returns from the result page are counted, and a new-message request loads a random
        // message in group 1 or the next envelope in group 3. Group 2 loads nothing. Closing opens
        // the withdrawal flow.
        ChatGroupRedArrivedDialog.show(mActivity, userMoney, money, moneyRegionTop, positionCallback = {
            requestMoneyInfo()
            if (currentRedEnvelope?.hb_type == 2) {
                checkSmallRedPacket()
            }
            if (backFromResultPage == true) {
                handleBackFromResultCount()
            }
            if (needSendNewMsg == true) {
                when(groupType) {
                    1 -> {
                        shouldLoadRandomMessage = true
                        startDelayOneRandomMessage(7)
                    }
                    3 -> {
                        needLoadNextRed = true
                        loadOneRandomMessage()
                    }
                }
            }
        }, closeCallback = {
            mDatabind.controller?.withdraw()
        })
    }

    /**
     * Stored in the binding as its controller in initData. withdraw and onSendMessage are also
     * called from code in this fragment.
     */
    inner class Controller {
        fun onBackClick() {
            LogUtil.d("ChatGroupFragment", "click_back")
            activity?.finish()
        }

        /** 处理点击打款进度 */
        fun onMoneyTaskClick() {
            // Shares the "send_msg" throttle key with onSendMessage, so a tap on either within 800
            // ms blocks the other.
            if (!ClickThrottle.allow("send_msg", 800)) return
            val videoNum = refreshBean?.ew_tx_task?.video_num ?: 0
            val userVideoNum = refreshBean?.ew_tx_task?.user_video_num ?: 0
            val syDkNum = refreshBean?.ew_tx_task?.sy_dk_num ?: 0
            //今日打款次数已用完
            if (syDkNum <= 0) {
                ToastHelper.show("今日打款机会已用完，请明日再来！")
                return
            }
            //没有打款任务
            if (videoNum <= 0) {
                mDatabind.includeMoneyWithdrawProgress.root.gone()
                ToastHelper.show("暂无现金打款任务！")
                return
            }
            if (userVideoNum >= videoNum) {
                val nineLotteryFragment = NineLotteryFragment.newInstance()
                // The lottery page gets this fragment as its listener so it can trigger onWakeUp.
                nineLotteryFragment.setOnPageListener(this@ChatGroupFragment)
                nineLotteryFragment.show(parentFragmentManager)
            } else {
                ChatGroupMoneyWithdrawTipDialog.show(
                    mActivity,
                    videoNum - userVideoNum,
                    syDkNum
                )
            }
        }

        fun withdraw() {
            LogUtil.d("ChatGroupFragment", "click_withdraw")
            if (refreshBean?.hb_tx_task == null) return
            LogUtil.d(
                "ChatGroupFragment",
                "withdraw_info_json:${gson.toJson(refreshBean?.hb_tx_task)}"
            )
            WithdrawEntryHelper.instance.showWithdraw(mActivity, this@ChatGroupFragment, refreshBean?.user_money?.toDouble() ?: 0.0,
                refreshBean?.hb_tx_task?.total_num ?: 0, refreshBean?.hb_tx_task?.lq_num ?: 0, callback = {
                    requestMoneyInfo()
                })
        }

        /** 发送信息 */
        fun onSendMessage(type: Int) {
            if (!ClickThrottle.allow("send_msg", 800)) return

            LogUtil.d("ChatGroupFragment", "click_send")
            val content = mViewModel.inputText.value?.trim()
            if (TextUtils.isEmpty(content)) {
                ToastHelper.show(getString(R.string.chat_group_what_you_say))
                return
            }
            // The bean is built directly as a right-side text item, with no JSON round trip
            // through appendMessage. An empty user name falls back to the literal shown below.
            if (messageList == null || isDestroyedOrDetached()) return

            val bean = MessageRightTextBean().apply {
                this.msg = content
                val userName = UserManager.get().name
                this.name = if (TextUtils.isEmpty(userName)) "我" else userName
                this.touxiang = UserManager.get().avatar
                this.type = 3
            }
            // Type 2 means the send came from the input dialog, so showInputDialog rebuilds it
            // next time.
            if (type == 2) {
                inputDialogPending = true
            }
            // The input is cleared and the edit bar deactivated once the message is accepted
            // locally, before the server call below.
            mViewModel.inputText.value = ""
            mDatabind.includeInput.edit.isActivated = false
            messageList?.add(bean)
            val index = messageList?.size ?: 0
            // The insert is notified and sent to the server.
            if (index > 0) {
                mAdapter.notifyItemInserted(index - 1)
                mAdapter.notifyItemRangeChanged(index - 2, index - 1)
                mDatabind.rvMessage.scrollToPosition(index - 1)
                mViewModel.sendMessage(groupType.toString())
            }
        }
    }

    /**
     * At most one delayed random load is pending at a time; each call replaces it.
     */
    private var randomMessageJob: Job? = null

    /** 延迟加载一条随机消息 */
    @Synchronized
    private fun startDelayOneRandomMessage(callPosition: Int) {
        // callPosition is only logged. The request is skipped while one is loading, before the
        // page exists, while hidden, while the app is inactive, or while shouldLoadRandomMessage
        // is false.
        if (mActivity == null) return

        LogUtil.d("ChatGroupFragment", "start_one_random_message_call_position:$callPosition")
        LogUtil.d(
            "ChatGroupFragment",
            "start_one_random_message:${mViewModel.isRandomLoading} ${mViewModel.pageResult.value?.data != null}   isVisible=$isVisible  isResumed=$isResumed isHidden=$isHidden${
                AppStateHelper.isActive(mActivity!!)
            }  $shouldLoadRandomMessage"
        )

        if (isDestroyedOrDetached() || mViewModel.isRandomLoading || mViewModel.pageResult.value?.data == null || !isVisible) return
        if (!AppStateHelper.isActive(mActivity!!) || !shouldLoadRandomMessage) return

        // Any previous job is cancelled, so repeated calls restart the delay instead of stacking
        // requests. Cancelling a finished job has no effect.
        if (randomMessageJob?.isCancelled == false
            || randomMessageJob?.isCompleted == false
            || randomMessageJob?.isActive == true
        ) {
            randomMessageJob?.cancel()
        }
        // The delay is ad_msg_rate seconds, default 5, giving 5000 ms. Visibility is checked again
        // after the wait. The status is "2" in group 3 or while an envelope is processing,
        // otherwise "0".
        randomMessageJob = lifecycleScope.launch {
            delay((pageBean?.ad_msg_rate ?: 5) * 1000L)
            if (!isVisible || isDestroyedOrDetached()) return@launch
            mViewModel.loadRandomMessageWithStatus(groupType.toString(), if (!isRedProcessing) {
                when (groupType) {
                    3 -> "2"
                    else -> "0"
                }
            } else "2")
        }
    }

    /**
     * A fixed instance, so that removeCallbacks on rvMessage in onRedEnvelopeClick matches the
     * post made in refreshChatList.
     */
    private val delayedLoadRunnable = Runnable(this::onDelayedLoad)

    /**
     * A fixed instance, so that onListTouch can remove a pending resume from the root view before
     * posting a new one.
     */
    private val resumeScrollRunnable = Runnable(this::onListScrollCountDown)
}
