/*
 * Fills each settings row from an About entry: the row's text, and a dot.
 */
package com.garrilix.feed.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.feed.R

class UserSettingAdapter :
    BaseQuickAdapter<UserSettingModel.Result.About, BaseViewHolder>(R.layout.item_user_setting) {
    /**
     * notice is nullable; null and false both hide setting_dot, so the dot shows only for an
     * explicit true.
     */
    override fun convert(holder: BaseViewHolder, item: UserSettingModel.Result.About) {
        holder.setText(R.id.tv_setting_text, item.text)
            .setGone(R.id.setting_dot, item.notice != true)
    }
}
