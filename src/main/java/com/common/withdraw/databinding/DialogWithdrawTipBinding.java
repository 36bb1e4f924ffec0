/*
 * Binds the tip dialog's title and content texts and its close and confirm buttons, looking each
 * one up by id from the inflated root when constructed.
 */
package com.common.withdraw.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.common.withdraw.R;

public class DialogWithdrawTipBinding extends ViewDataBinding {
    public final TextView tvTitle, tvContent;
    public final View btnClose, btnConfirm;

    public DialogWithdrawTipBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tv_title);
        tvContent = root.findViewById(R.id.tv_content);
        btnClose = root.findViewById(R.id.btn_close);
        btnConfirm = root.findViewById(R.id.btn_confirm);
    }
}
