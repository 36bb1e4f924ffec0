/*
 * Gives the bind-payment dialog typed access to its pay-type icon, title and content texts, and
 * its close and bind buttons.
 */
package com.common.withdraw.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.common.withdraw.R;

public class DialogWithdrawBindPayBinding extends ViewDataBinding {
    public final ImageView ivPayType;
    public final TextView tvTitle, tvContent;
    public final View btnClose, btnBind;

    /**
     * Each view is looked up once by id under root, and a field stays null if the inflated layout
     * has no view with that id.
     */
    public DialogWithdrawBindPayBinding(View root) {
        super(root);
        ivPayType = root.findViewById(R.id.iv_pay_type);
        tvTitle = root.findViewById(R.id.tv_title);
        tvContent = root.findViewById(R.id.tv_content);
        btnClose = root.findViewById(R.id.btn_close);
        btnBind = root.findViewById(R.id.btn_bind);
    }
}
