/*
 * Lets the user pick one of two payout options in a centered popup and reports the choice as a
 * number through onSelected. payType holds the current choice and starts at 2 (Alipay). Tapping an
 * option rewrites payType and swaps the selected states and check marks, so only the tapped option
 * shows as chosen. Confirm dismisses and reports 2 or 1, while close dismisses and reports 0, so a
 * caller can tell a cancel from a choice.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeCommonBinding
import com.lxj.xpopup.core.CenterPopupView
import unnamed.IntCallback

/**
 * 选择打款方式
 */
@SuppressLint("ViewConstructor")
class WithdrawSelectPayTypeDialog(
    activity: Activity,
    amount:Double,
    private val onSelected: IntCallback<Int, Unit>
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_select_pay_type_common

    override fun onDestroy() {
        super.onDestroy()
        Log.e("jdoe", "onDestroy---")
    }

    override fun onDismiss() {
        super.onDismiss()
        Log.e("jdoe", "onDismiss---")
    }

    /**
     * Current choice, 2 for the Alipay option and 1 for WeChat; the confirm handler reads it to
     * decide what to report.
     */
    var payType = 2

    override fun onCreate() {
        super.onCreate()
        val binding = DataBindingUtil.bind<DialogWithdrawSelectPayTypeCommonBinding>(contentView)
        if (binding!=null){
            binding.btnClose.setOnClickListener {
                dismiss()
                onSelected.invoke(0)
            }
            // The starting state matches payType = 2: the Alipay option is selected with its check
            // shown, and the WeChat option is unselected.
            binding.wechatOption.setSelected(true)
            binding.alipayOption.setSelected(true)
            binding.wechatOption.setSelected(false)
            binding.alipayCheck.visibility = View.VISIBLE
            binding.wechatOption.setOnClickListener {
                payType = 1
                binding.wechatOption.setSelected(true)
                binding.alipayOption.setSelected(false)
                binding.wechatCheck.visibility = View.VISIBLE
                binding.alipayCheck.visibility = View.GONE
            }
            binding.alipayOption.setOnClickListener {
                payType = 2
                binding.alipayOption.setSelected(true)
                binding.wechatOption.setSelected(false)
                binding.alipayCheck.visibility = View.VISIBLE
                binding.wechatCheck.visibility = View.GONE
            }
            binding.btnConfirm.setOnClickListener {
                // Any payType other than 2 is reported as 1.
                if (payType==2) {
                    dismiss()
                    onSelected.invoke(2)
                }else{
                    dismiss()
                    onSelected.invoke(1)
                }
            }
        }

    }

    fun setChecked(checked: Boolean) {}

}
