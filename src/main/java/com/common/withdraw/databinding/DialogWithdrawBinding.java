/*
 * Gives the withdraw dialog its money text, the amount radio group and the withdraw and close
 * buttons, each found by id from the root in the constructor.
 */
package com.common.withdraw.databinding;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.common.withdraw.R;

public class DialogWithdrawBinding extends ViewDataBinding {
    public final TextView tvMoney;
    public final RadioGroup amountGroup;
    public final View btnWithdraw, btnClose;

    public DialogWithdrawBinding(View root) {
        super(root);
        tvMoney = root.findViewById(R.id.tv_money);
        // WithdrawDialogFragment adds the amount buttons here only while the group has no
        // children, so any child the layout puts here stops them from being added.
        amountGroup = root.findViewById(R.id.amount_group);
        btnWithdraw = root.findViewById(R.id.btn_withdraw);
        btnClose = root.findViewById(R.id.btn_close);
    }
}
