/*
 * Shows an about page: initData fills the view model's version and app name, and initView binds
 * the view model and a ProxyClick to the layout and sets up the title bar. ProxyClick's methods
 * open a privacy popup or in-app web pages.
 */
package com.garrilix.feed.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.ToolAboutUsFragmentBinding
import com.garrilix.feed.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.feed.viewmodel.ToolAboutUsViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.WebUrls

/**
 * 关于我们
 */
class ToolAboutUsFragment : BaseDbFragment<ToolAboutUsViewModel, ToolAboutUsFragmentBinding>() {

    override fun initData() {
        // The version name gets a "v" prefix, so 1.2.0 shows as v1.2.0.
        mViewModel.version.value = "v" + AppUtils.getAppVersionName()
        mViewModel.appName.value = "聚金福到"
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        // ProxyClick is an inner class so its methods can reach mActivity.
        mDatabind.click = ProxyClick()

        mDatabind.includeTitle.titleBar.setTitle("关于我们")
        mDatabind.includeTitle.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                // activity is null once the fragment is detached, and then the tap does nothing.
                activity?.finish()
            }
        })
    }

    inner class ProxyClick {
        fun toBackUserAgreement() {
            // When ClickUtils rejects the click, it returns before any popup is built.
            if (!ClickUtils.isValidClick()) {
                return
            }
            val builder = XPopup.Builder(activity)
            // The lambda runs as the dialog's callback and opens this app's page in system
            // settings.
            val view: BasePopupView = WithdrawPrivacyDialog(mActivity) {
                // Opens the system settings page of this app
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The data must be "package:" plus the package name for the settings screen to
                // pick this app.
                intent.data = Uri.parse("package:" + mActivity.packageName)
                mActivity.startActivity(intent)
            }
            // asCustom applies the builder's settings to view; its return value is ignored and the
            // same view is shown.
            builder.asCustom(view)
            view.show()
        }

        fun openSdkList() {
            // Each link gets its URL from WebUrls under the same string it uses as the page title.
            WebViewActivity.start(
                mActivity, WebUrls.getUrl("第三方SDK列表"),
                "第三方SDK列表", true
            )
        }

        fun openUserAgreement() {
            WebViewActivity.start(
                mActivity, WebUrls.getUrl("用户协议"),
                "用户协议", true
            )
        }
    }

}
