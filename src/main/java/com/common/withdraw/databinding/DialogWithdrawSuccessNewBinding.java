/*
 * Exposes the withdraw-success dialog's amount, pay-type, tip and title texts and its detail and
 * continue buttons, each resolved once from the root by id.
 */
package com.common.withdraw.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.common.withdraw.R;

public class DialogWithdrawSuccessNewBinding extends ViewDataBinding {
    public final TextView moneyTv, tvPayType, tvTip, tvTitle;
    public final View btnDetail, btnContinue;

    /**
     * The lookups happen only here, so a view missing from the layout leaves its final field null
     * for the binding's lifetime.
     */
    public DialogWithdrawSuccessNewBinding(View root) {
        super(root);
        moneyTv = root.findViewById(R.id.money_tv);
        tvPayType = root.findViewById(R.id.tv_pay_type);
        tvTip = root.findViewById(R.id.tv_tip);
        tvTitle = root.findViewById(R.id.tv_title);
        btnDetail = root.findViewById(R.id.btn_detail);
        btnContinue = root.findViewById(R.id.btn_continue);
    }
}
