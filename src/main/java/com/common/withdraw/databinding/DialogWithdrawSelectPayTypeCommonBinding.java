/*
 * Holds the pay-type chooser's views: a clickable option and a check mark for each of WeChat and
 * Alipay, plus the close and confirm buttons, all looked up by id when constructed.
 */
package com.common.withdraw.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;
import com.common.withdraw.R;

public class DialogWithdrawSelectPayTypeCommonBinding extends ViewDataBinding {
    /**
     * Every field is typed as a plain View, so a caller that needs a subclass's methods must cast.
     */
    public final View btnClose, wechatOption, alipayOption, wechatCheck, alipayCheck, btnConfirm;

    public DialogWithdrawSelectPayTypeCommonBinding(View root) {
        super(root);
        btnClose = root.findViewById(R.id.btn_close);
        wechatOption = root.findViewById(R.id.wechat_option);
        alipayOption = root.findViewById(R.id.alipay_option);
        wechatCheck = root.findViewById(R.id.wechat_check);
        alipayCheck = root.findViewById(R.id.alipay_check);
        btnConfirm = root.findViewById(R.id.btn_confirm);
    }
}
