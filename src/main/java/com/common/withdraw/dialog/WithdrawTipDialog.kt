/*
 * Popup that explains why a withdrawal was refused. A tipType of 0 means the balance is too low,
 * and any other value means today's withdrawals are used up. Like the success popup, it is as wide
 * as the screen, 100 pixels taller than the screen, and dims the window behind it before binding
 * the layout. Both buttons dismiss and report 0 through onResult, so the caller gets the same
 * value whichever one is tapped.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawTipBinding
import com.garrilix.common.app.BaseApplication
import com.lxj.xpopup.core.CenterPopupView
import unnamed.IntCallback
import unnamed.ScreenUtils

/**
 * 提现失败弹窗
 */
@SuppressLint("ViewConstructor")
class WithdrawTipDialog(
    activity: Activity,
    private val tipType: Int,
    private val onResult: IntCallback<Int, Unit>
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_tip

    override fun getMaxWidth(): Int = ScreenUtils.getScreenWidth(BaseApplication.instance)

    override fun initPopupContent() {
        super.initPopupContent()
        //内容区高度设为屏幕高度加100
        val layoutParams = popupContentView.layoutParams
        layoutParams.height = ScreenUtils.getScreenHeight(BaseApplication.instance) + 100
        popupContentView.layoutParams = layoutParams
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(){
        super.onCreate()
        dialog?.let {
            val params = it.window?.attributes
            params!!.dimAmount = 0.7F
            it.window?.attributes = params
            it.window?.addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
        }
        val binding = DataBindingUtil.bind<DialogWithdrawTipBinding>(contentView)
        binding?.let { bind->
            bind.tvTitle.text = if (tipType == 0 ) "账户红包余额不足" else "可提现次数不足"
            bind.tvContent.text = if (tipType == 0)
                "赚更多红包再来提现吧~" else
                "今日“极速提现”提现次数已\n用完，明日再来提现吧~"

            bind.btnClose.setOnClickListener {
                dismiss()
                onResult.invoke(0)
            }
            bind.btnConfirm.setOnClickListener {
                dismiss()
                onResult.invoke(0)
            }
        }
    }
}
