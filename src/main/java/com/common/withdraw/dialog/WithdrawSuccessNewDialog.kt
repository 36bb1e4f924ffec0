/*
 * Popup shown after a withdrawal succeeds, filled from fields on the instance rather than from
 * constructor arguments. The companion show() is the entry point. It builds the popup, sets
 * payType, amount, title, tip HTML and the result callback, then hands the popup to XPopup, so
 * every field is set before onCreate reads it. onCreate dims the window behind the popup, fills in
 * the amount, payout icon, title and tip, and wires two buttons that dismiss and report 0 or 1
 * through onResult.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.util.Log
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding
import com.garrilix.common.app.BaseApplication
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import unnamed.IntCallback
import unnamed.ScreenUtils

/**
 * 提现成功弹窗
 */
@SuppressLint("ViewConstructor")
class WithdrawSuccessNewDialog protected constructor():CenterPopupView(null) {
    private var payType = 0 // 打款方式：2，支付宝 1 微信
    private var titleText:String? = null
    /**
     * Shown with a leading plus sign, so 12.5f displays as +12.5 and 3f as +3.0.
     */
    private var amount = 0f
    private var tipHtml: String? = null
    /** Set with the other fields by show(), before a button can be tapped. */
    private lateinit var onResult: IntCallback<Int, Unit>

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_success_new

    override fun getMaxWidth(): Int = ScreenUtils.getScreenWidth(BaseApplication.instance)

    override fun initPopupContent() {
        super.initPopupContent()
        //内容区高度设为屏幕高度加100
        val layoutParams = popupContentView.layoutParams
        layoutParams.height = ScreenUtils.getScreenHeight(BaseApplication.instance) + 100
        popupContentView.layoutParams = layoutParams
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        dialog?.let {
            val params = it.window?.attributes
            // A dimAmount of 0.7 darkens what lies behind the window, and FLAG_DIM_BEHIND makes
            // the window manager apply it.
            params!!.dimAmount = 0.7F
            it.window?.attributes = params
            it.window?.addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
        }

        val viewBind = DataBindingUtil.bind<DialogWithdrawSuccessNewBinding>(contentView)
        viewBind?.let { binding->
            Log.e("jdoe", "moneyTv:${binding.moneyTv}")
            binding.moneyTv.text = "+${amount}"
            binding.tvPayType.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (payType == 2) R.mipmap.icon_success_zfb else R.mipmap.icon_success_wx, // 支付宝和微信图标
                0,
                0,
                0
            )
            // The fixed first line and tipHtml are joined with a br tag and parsed as HTML, so
            // tipHtml can carry its own markup.
            val text = "收到一个新的提现任务" + "<br>" + tipHtml
            val spanned = Html.fromHtml(text)
            binding.tvTip.text = spanned
            binding.tvTitle.text = titleText

            // Detail reports 0 and continue reports 1, and the popup is dismissed before the
            // callback runs.
            binding.btnDetail.setOnClickListener {
                dismiss()
                onResult.invoke(0)
            }
            binding.btnContinue.setOnClickListener {
                dismiss()
                onResult.invoke(1)
            }
        }
    }


    companion object {
        fun show(activity: Activity, payType: Int, amount: Float, titleText: String?, tipHtml: String?, onResult: IntCallback<Int, Unit>) =
            XPopup.Builder(activity).asCustom(WithdrawSuccessNewDialog().also {
                it.payType = payType; it.amount = amount; it.titleText = titleText; it.tipHtml = tipHtml; it.onResult = onResult
            }).show()
    }
}
