/*
 * Shows the user's balance and a radio list of withdraw amounts, then passes the picked amount,
 * through the pay-type chooser, to WithdrawViewModel.choose. It observes the view model's info to
 * fill in the money and to build the amount buttons once. It also observes the success event to
 * run onSuccess, post UpdateUserInfoEvent and show the success dialog with today's remaining
 * count.
 */
package com.common.withdraw.tixian

import android.os.Bundle
import android.widget.RadioButton
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBinding
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.garrilix.common.event.UpdateUserInfoEvent
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus

/** The withdraw dialog: the user's money, the amounts to choose from and the withdraw button. */
class WithdrawDialogFragment : BaseWithdrawDialogFragment<WithdrawViewModel, DialogWithdrawBinding>() {
    /** Runs after each paid withdrawal (the page refreshes its money). */
    var onSuccess: () -> Unit = {}

    override fun layoutId() = R.layout.dialog_withdraw

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        mDatabind.btnClose.setOnClickListener { dismiss() }
        mDatabind.btnWithdraw.setOnClickListener { choosePayType() }
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.info.observe(viewLifecycleOwner) { info ->
            mDatabind.tvMoney.text = info.money
            val group = mDatabind.amountGroup
            // The buttons are built only while the group is empty, so later info updates (each
            // bind, verify or withdraw answer) neither duplicate them nor reset the user's pick.
            if (group.childCount == 0) {
                info.amounts.forEachIndexed { i, amount ->
                    group.addView(RadioButton(context).apply {
                        // Ids start at 1 so that id minus 1 is the index into amounts: the third
                        // amount gets id 3, and choosePayType then reads amounts[2].
                        id = i + 1
                        text = getString(R.string.withdraw_amount, amount)
                    })
                }
                // Pre-selects id 1, the button for amounts[0].
                group.check(1)
            }
        }
        mViewModel.withdrawSuccessInfo().observe(viewLifecycleOwner) { info ->
            onSuccess()
            EventBus.getDefault().post(UpdateUserInfoEvent()) // home shows the new money
            val tip = getString(R.string.withdraw_left_today, info.left_today)
            WithdrawSuccessNewDialog.show(requireActivity(), info.payType, info.amount.toFloat(), getString(R.string.withdraw_success), tip) {
                if (it == 0) dismiss() // back to the page; 1 withdraws again
            }
        }
    }

    private fun choosePayType() {
        val amounts = mViewModel.info.value?.amounts ?: return
        // Turns the checked id back into an index: id 2 reads amounts[1], and a string such as
        // "0.3" is parsed to 0.3.
        val amount = amounts[mDatabind.amountGroup.checkedRadioButtonId - 1].toDouble()
        val activity = requireActivity()
        // A payType of 0 leaves the view model untouched. Any other value goes to choose, which
        // either asks for binding or starts the reward ad, depending on isBound.
        XPopup.Builder(activity).asCustom(WithdrawSelectPayTypeDialog(activity, amount) { payType ->
            if (payType != 0) mViewModel.choose(amount, payType)
        }).show()
    }
}
