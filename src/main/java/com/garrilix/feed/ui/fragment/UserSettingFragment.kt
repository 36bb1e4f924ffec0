/*
 * Builds a settings screen. initData asks the view model to load the list and restores the
 * background-voice switch from a stored boolean. initView wires up the title bar, the click proxy
 * and the list adapter. Two observers feed results back: the loaded list fills the adapter and
 * records where the item with id 1 sits, and the update result picks a dialog or a toast and sets
 * that item's red dot. updateItemIndex is shared state that stays -1 until the list arrives, and
 * it guards every dot change.
 */
package com.garrilix.feed.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.common.destroy.LogOutFragment
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.FragmentUserSettingBinding
import com.garrilix.feed.ui.adapter.UserSettingAdapter
import com.garrilix.feed.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.feed.viewmodel.UserSettingViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.setupRecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import unnamed.AppUtils
import unnamed.SingleClick
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.UpdateDialog
import unnamed.UserManager

class UserSettingFragment : BaseDbFragment<UserSettingViewModel, FragmentUserSettingBinding>() {
    private val userSettingAdapter by lazy {
        UserSettingAdapter()
    }
    /**
     * Position of the item with id 1 in the adapter, or -1 while the list is missing or lacks that
     * item.
     */
    private var updateItemIndex = -1

    override fun initData() {
        mViewModel.loadData()
        // Reads the same key that toggleBackgroundVoice writes, so the switch reopens in its last
        // saved state.
        val voiceState = SpUtils.getBoolean("IS_OPEN_BACKGROUND_VOICE")
        mDatabind.voiceSwitch.isSelected = voiceState
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ProxyClick()
        mDatabind.includeTitle.titleBar.run {
            setTitle("设置")
            setOnTitleBarListener(object : OnTitleBarListener {
                @SingleClick
                override fun onLeftClick(titleBar: TitleBar) {
                    activity?.finish()
                }
            })
        }
        initAdapter()
    }

    inner class ProxyClick {
        fun toBackUserAgreement() {
            // Logged-out users get nothing; otherwise the dialog's callback opens this app's
            // system details page, addressed by the activity's package name.
            if (!UserManager.isLogin()) return
            val dialog: BasePopupView = WithdrawPrivacyDialog(mActivity) {
                val sIntent = with(mActivity) {
                    Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.parse("package:$packageName")
                    }
                }
                //进入应用详情页面
                mActivity.startActivity(sIntent)
            }
            XPopup.Builder(activity).asCustom(dialog)
            dialog.show()
        }

        fun toggleBackgroundVoice() {
            // Flips the view first, then stores the new selected state, so the view and the stored
            // flag stay in step.
            mDatabind.voiceSwitch.isSelected = !mDatabind.voiceSwitch.isSelected
            SpUtils.put("IS_OPEN_BACKGROUND_VOICE", mDatabind.voiceSwitch.isSelected)
        }

        fun toLogOut() {
            startFragment(LogOutFragment())
        }
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.aboutResult.observe(viewLifecycleOwner) {
            onAboutListLoaded(it)
        }
        mViewModel.updateInfo.observe(viewLifecycleOwner) {
            onUpdateInfoLoaded(it)
        }
    }

    private fun onAboutListLoaded(result: UserSettingModel.Result) {
        updateItemIndex =
            result.aboutList?.indexOfFirst { it.id == 1 } ?: -1//更新index
        userSettingAdapter.setList(result.aboutList)
    }

    private fun onUpdateInfoLoaded(bean: UpdateInfoBean?) {
        if (isDetached) {
            return
        }
        // A null bean means no update was found. The dot is cleared only if one is shown, for
        // example item 2 with notice true becomes false.
        if (bean == null) {//后台没有检测到更新
            ToastUtils.showShort("当前已是最新版本")
            //若有红点，remove红点
            if (updateItemIndex != -1
                && userSettingAdapter.data[updateItemIndex].notice == true
            ) {
                updateNotice(false)
            }
            return
        }
        // Any version that differs from the local code, higher or lower, opens the dialog and
        // turns the dot on; an equal version shows the toast and turns the dot off.
        if (bean.version != AppUtils.getVersionCode()) {
            UpdateDialog().show(this, bean)
        } else {
            ToastUtils.showShort("当前已是最新版本")
        }
        updateNotice(bean.version != AppUtils.getVersionCode())
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initAdapter() {
        mDatabind.rvSetting.setupRecyclerView(
            GridLayoutManager(context, 1),
            userSettingAdapter,
            false
        )
        // The item id picks the action: 1 sends the current version code to the view model, 3, 8
        // and 9 open screens or dialogs, and any other id opens the item's url in a web view
        // titled with its text.
        userSettingAdapter.setOnItemClickListener @SingleClick { _, _, position ->
            val about = userSettingAdapter.data[position]
            when (about.id) {
                1 -> mViewModel.sendFeedback(AppUtils.getVersionCode().toString())//更新之后移除红点
                3 -> startFragment(ToolAboutUsFragment())
                8 -> ProxyClick().toBackUserAgreement()
                9 -> ProxyClick().toLogOut()
                else -> WebViewActivity.start(mActivity, about.url, about.text, true)
            }
        }
    }

    /**
     * 设置更新项的红点状态
     */
    private fun updateNotice(notice: Boolean?) {
        // Skipped while no update item is known; otherwise changes only that row and redraws just
        // that position.
        if (updateItemIndex != -1) {
            val item = userSettingAdapter.data[updateItemIndex]
            item.notice = notice
            userSettingAdapter.notifyItemChanged(updateItemIndex)
        }
    }

}
