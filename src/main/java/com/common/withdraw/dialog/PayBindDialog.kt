/*
 * Shows a screen-wide centered popup saying that payout failed because the chosen account is not
 * bound yet, and offers to bind it. A payType of 2 picks the Alipay icon and wording, and any
 * other value picks the WeChat ones. The bind button passes payType back through onSelected, the
 * close button runs the optional onConfirm, and both then dismiss the popup.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBindPayBinding
import com.garrilix.common.app.BaseApplication
import com.lxj.xpopup.core.CenterPopupView
import unnamed.Callback
import unnamed.IntCallback
import unnamed.ScreenUtils

@SuppressLint("ViewConstructor")
class PayBindDialog(
    activity: Activity,
    private val payType:Int,
    private val onSelected: IntCallback<Int, Unit>,
    private val onConfirm:Callback<Unit>? = null
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_bind_pay

    override fun getMaxWidth(): Int = ScreenUtils.getScreenWidth(BaseApplication.instance)

    @SuppressLint("SetTextI18n")
    override fun onCreate(){
        super.onCreate()
        val binding = DataBindingUtil.bind<DialogWithdrawBindPayBinding>(contentView)
        // If the content view has no data binding, no text is set and neither button gets a
        // listener.
        if (binding!=null){
            val resId = if (payType == 2) R.mipmap.withdraw_zfb else R.mipmap.withdraw_wx
            binding.ivPayType.setImageResource(resId)
            binding.tvTitle.text = "${if (payType==2) "支付宝" else "微信"}打款失败"
            binding.tvContent.text = "你的账号当前还未绑定${
                if (payType==2) "支付宝" else "微信"
            } \n绑定成功后方可提现～"
            binding.btnClose.setOnClickListener {
                onConfirm?.invoke()
                dismiss()
            }
            binding.btnBind.setOnClickListener {
                onSelected.invoke(payType)
                dismiss()
            }
        }
    }

}
