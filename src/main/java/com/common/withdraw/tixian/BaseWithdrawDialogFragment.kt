/*
 * Provides a full-screen, dimmed dialog base for withdrawal screens, binding a layout through data
 * binding and a fragment-scoped WithdrawBaseViewModel. In onViewCreated the view model is built
 * first. Then initView registers with EventBus and sets up a permission launcher, createObserver
 * routes the view model's LiveData to handlers, and initData runs last. From those handlers, a
 * big, unverified amount shows a verify dialog first; after that the code either withdraws
 * directly or checks READ_PHONE_STATE before submitWithdraw. A CodeEvent of 999 submits by pay
 * type, network state is observed only after a delayed post from onResume, and dismissal notifies
 * an optional DismissListener.
 */
package com.common.withdraw.tixian

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import com.common.withdraw.R
import com.common.withdraw.dialog.PayBindDialog
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.dialog.VerifyDialog
import com.garrilix.common.event.CodeEvent
import com.lxj.xpopup.XPopup

import me.hgj.jetpackmvvm.ext.getVmClazz
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdCallback
import unnamed.AdRequest
import unnamed.DismissListener

abstract class BaseWithdrawDialogFragment<VM : WithdrawBaseViewModel, DB : ViewDataBinding> : DialogFragment() {

    /**
     * Only read through isDismissHandled; while that returns false, onDismiss passes through to
     * DialogFragment, and a subclass can override isDismissHandled to stop it.
     */
    private var dismissHandled = false

    lateinit var mViewModel: VM
    lateinit var mDatabind: DB
    private var dismissListener: DismissListener? = null
    /**
     * Assigned in initView for each new view; its callback goes to onPermissionResult, and while
     * it is null requestPhonePermission launches nothing.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    // 广告 presenter，复用避免多次 create
    private var adPresenter: BestInterFullRewardAdPresenter? = null

    /**
     * The host counts as unusable when there is no activity, when it is finishing or destroyed, or
     * when this fragment is not added or is detached; registerNetworkObserver checks this because
     * its call arrives after a delay.
     */
    open fun isHostInvalid(): Boolean {
        val activity = activity ?: return true
        return activity.isFinishing || activity.isDestroyed || !isAdded || isDetached
    }

    /**
     * Delayed network registrations are posted here, and onDestroy removes every pending callback
     * and message.
     */
    private val handler = Handler()
    /**
     * True means no network observer has been registered for the current view. onViewCreated sets
     * it, registerNetworkObserver clears it, and while it is true any incoming network state is
     * dropped.
     */
    private var networkObserved = true
    private var gravity: Int = Gravity.CENTER
    /**
     * Holds the value passed to the most recent dismissWithResult call.
     */
    private var dismissResult: Any? = null

    abstract fun layoutId(): Int

    /**
     * The provider is scoped to this fragment, so a view recreated while the fragment lives gets
     * the same view model instance back.
     */
    private fun createViewModel(): VM {
        return ViewModelProvider(this).get(getVmClazz(this))
    }

    /**
     * Each observer is tied to viewLifecycleOwner and ends with the view; this needs mViewModel to
     * be set already, which onViewCreated does before calling it.
     */
    open fun createObserver() {
        Log.e("gaohua", "base-createObserver")
        mViewModel.payBindEvent().observe(viewLifecycleOwner) { type ->
            onPayBindEvent(type)
        }
        mViewModel.withdrawInfoChanged().observe(viewLifecycleOwner) { submit ->
            onWithdrawInfoChanged(submit)
        }
        mViewModel.bigWithdrawChecked().observe(viewLifecycleOwner) { checked ->
            onBigWithdrawChecked(checked)
        }
        mViewModel.ignoredEvent().observe(viewLifecycleOwner) { }
        mViewModel.rewardAdRequested().observe(viewLifecycleOwner) { requested ->
            onRewardAdRequested(requested)
        }
        mViewModel.withdrawSuccessInfo().observe(viewLifecycleOwner) { type ->
            onSuccessDialogTypeChanged(type)
        }
    }

    /**
     * The isRegistered guard stops a repeated initView on the same instance from registering twice
     * with EventBus; onDestroyView unregisters.
     */
    open fun initView(bundle: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mViewModel.attach(requireActivity())
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            onPermissionResult(permissions)
        }
    }

    open fun initData() {

    }

    open fun onNetworkStateChanged(netState: NetState) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 keeps the default dialog theme, with only the title removed.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //设置占满一个屏幕
        setupWindow()
        // mDatabind is set here, before onViewCreated, so subclasses can use it inside initView.
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        mDatabind.lifecycleOwner = this
        return mDatabind.root
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    open fun lazyLoadTime(): Long {
        return 300
    }

    /**
     * During onResume the fragment's lifecycle still reports STARTED, so each resume posts one
     * registration while none exists yet; with the default 300, registration runs 300 ms after the
     * resume.
     */
    private fun onVisible() {
        if (lifecycle.currentState == Lifecycle.State.STARTED && networkObserved) {
            handler.postDelayed({ registerNetworkObserver() }, lazyLoadTime())
        }
    }

    private fun registerNetworkObserver() {
        // The delay can outlive the host, so registration is abandoned when the activity is
        // finishing, destroyed or the fragment is no longer added, or when an earlier post has
        // already registered for this view.
        if (isHostInvalid() || !networkObserved) return
        NetworkStateManager.instance.mNetworkStateCallback.observeInFragment(this) { netState ->
            dispatchNetworkState(netState)
        }
        networkObserved = false
    }

    /**
     * Drops states delivered while networkObserved is true, that is, after a new view was created
     * but before its own delayed registration has run.
     */
    private fun dispatchNetworkState(netState: NetState) {
        if (networkObserved) {
            return
        }
        onNetworkStateChanged(netState)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * gravity is always CENTER here. Together with MATCH_PARENT width and height and a transparent
     * background, the content covers the screen over a 0.82 dim.
     */
    private fun setupWindow() {
        val window = dialog?.window
        if (activity != null && window != null) {
            dialog?.setCanceledOnTouchOutside(true)
            dialog?.setCancelable(true)
            val params = window.attributes
            params.gravity = gravity
            window.setBackgroundDrawable(ColorDrawable(0))
            window.decorView.setBackgroundColor(0)
            window.setDimAmount(0.82f)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setAttributes(params)
        }
    }

    /**
     * The order is required: initView attaches the view model and createObserver reads its
     * LiveData, so the view model must exist first, and initData runs once both are done.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        networkObserved = true
        mViewModel = createViewModel()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // A pending removal of this same instance is committed before showing, and an
            // exception from either call is printed rather than thrown.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    open fun isDismissHandled(): Boolean {
        return dismissHandled
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (!isDismissHandled()) {
            super.onDismiss(dialog)
        }
    }

    /**
     * 记录 result，通知 dismissListener 后关闭
     */
    open fun dismissWithResult(result: Any? = null) {
        // The result is stored and the listener notified before the dialog closes. The state-loss
        // variant does not throw when state is already saved, and any other exception is printed.
        dismissResult = result
        notifyDismissListener()
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyDismissListener() {
        val listener = dismissListener ?: return
        listener.onDismiss()
    }

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    override fun dismiss() {
        // The listener is told before the dialog is actually dismissed.
        notifyDismissListener()
        super.dismiss()
    }

    /* ================= EventBus ================= */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event: CodeEvent?) {
        // Runs on the main thread for every CodeEvent; a null event or value is ignored, and only
        // 999 acts. Pay type 0 submits through submitWithdrawInfo, 1 through
        // submitWithdrawWithType, and any other type does nothing.
        val reward = event?.value ?: return
        if (reward == 999) {

            val payType = mViewModel.payType()
            when (payType) {
                0 -> {
                    mViewModel.submitWithdrawInfo(mViewModel.withdrawInfo())
                }

                1 -> {
                    mViewModel.submitWithdrawWithType(mViewModel.withdrawInfo())
                }
            }
        }
    }

    private fun onPayBindEvent(payType: Int) {
        Log.e("gaohua", "base-收到事件")

        showPayBindDialog(payType)
    }

    private fun showPayBindDialog(payType: Int) {
        val activity = activity ?: return
        val dialog = PayBindDialog(activity, payType, { targetPayType ->
            if (targetPayType == 2) {
                mViewModel.bindAlipay()
            } else {
                mViewModel.bindWechat()
            }
        })
        XPopup.Builder(activity).asCustom(dialog).show()
    }

    open fun showVerifyDialog(message: String, flag: Int) {
        val dialog = VerifyDialog(activity, true).apply {
            setCanceledOnTouchOutside(true)
        }
        val view = View.inflate(activity, R.layout.dialog_withdraw_verify, null)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val btnConfirm = view.findViewById<TextView>(R.id.verify_btn)
        val closeIv = view.findViewById<ImageView>(R.id.closeIv)

        // With an empty message the layout's own text stays; otherwise the message is rendered as
        // HTML.
        if (!TextUtils.isEmpty(message)) {
            tvMsg.text = Html.fromHtml(message)
        }

        btnConfirm.setOnClickListener {
            onVerifyConfirmClick(dialog, flag, it)
        }
        closeIv.setOnClickListener {
            onVerifyCancelClick(dialog, it)
        }

        dialog.setView(view)
        if (!dialog.isShowing) {
            dialog.show()
        }
        // The view model is told the dialog is showing even when it was already showing.
        mViewModel.setVerifyShowing(true)
    }

    private fun onVerifyConfirmClick(dialog: VerifyDialog, flag: Int, v: View) {
        dialog.dismiss()
        // Flag 0, from onWithdrawInfoChanged, withdraws at once; any other flag, such as 1 from
        // onBigWithdrawChecked, first goes through the phone-state permission step.
        when (flag) {
            0 -> mViewModel.withdraw()
            else -> requestPhonePermission()
        }
    }

    private fun onVerifyCancelClick(dialog: VerifyDialog, v: View) {
        dialog.dismiss()
    }

    private fun onPermissionResult(result: Map<String, Boolean>) {
        // The grant map is not read, so submitWithdraw follows the system dialog whatever the user
        // chose.
        mViewModel.submitWithdraw()
    }

    private fun requestPhonePermission() {
        val activity = activity ?: return
        val permissions = ArrayList<String>()
        // If READ_PHONE_STATE is already granted the list stays empty and submission happens at
        // once; otherwise submission waits for the launcher's result.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (permissions.isEmpty()) {
            mViewModel.submitWithdraw()
        } else {
            permissionLauncher?.launch(permissions.toTypedArray())
        }
    }

    /**
     * 根据 withdrawInfo 里的 isBig 判断是否需要先展示大额提现确认弹窗。
     * 只有当前还没有完成确认时才提示；
     * 否则直接发起提现。
     */
    private fun onWithdrawInfoChanged(submit: Boolean) {
        val withdrawInfoBean = mViewModel.withdrawInfo()
        if (withdrawInfoBean != null && withdrawInfoBean.isBig && !mViewModel.isVerified()) {
            // If bigVerifyContent is null when the amount is big and unverified, the !! throws a
            // NullPointerException.
            showVerifyDialog(mViewModel.withdrawInfo()?.bigVerifyContent!!, 0)
        } else {
            mViewModel.withdraw()
        }
    }

    private fun onBigWithdrawChecked(checked: Boolean) {
        val withdrawInfoBean = mViewModel.withdrawInfo()
        // Same check as onWithdrawInfoChanged, but the dialog gets flag 1, and the unverified-free
        // path goes to the permission step instead of withdraw.
        if (withdrawInfoBean != null && withdrawInfoBean.isBig && !mViewModel.isVerified()) {
            showVerifyDialog(mViewModel.withdrawInfo()?.bigVerifyContent!!, 1)
        } else {
            requestPhonePermission()
        }
    }

    private fun onRewardAdRequested(adEvent: Boolean) {
        // The emitted boolean is not read; every emission shows an ad tagged 999, the same value
        // onContinueEvent acts on.
        showRewardAd(requireActivity(), 999)
    }

    fun showRewardAd(activity: Activity, event: Int) {
        // The presenter is created once with the first activity passed in and then reused for
        // later ads.
        if (adPresenter == null) {
            adPresenter = BestInterFullRewardAdPresenter.create(activity)
        }
        val request = AdRequest(activity, 5000)
        request.configure(event, "", "")
        request.setCallback(null)
        val presenter = adPresenter ?: return
        // The ad is shown only when a presenter exists; the callback wraps the same request that
        // supplied the container.
        presenter.show(activity, request.container(), AdCallback(request))
    }

    private fun onSuccessDialogTypeChanged(successDialogType: WithdrawInfoBean) {
        Log.e("gaohua","successDialogType:" + mViewModel.successDialogType())
        mViewModel.successDialogType()
    }
}
