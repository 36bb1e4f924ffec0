/*
 * Fills item_red_paper for each home item from its name and isClick.
 */
package com.garrilix.feed.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.feed.R

/** The home screen's chat groups; a visited one is marked. */
class RedPaperAdapter : BaseQuickAdapter<DDHLMainModel.Result.Item, BaseViewHolder>(R.layout.item_red_paper) {
    override fun convert(holder: BaseViewHolder, item: DDHLMainModel.Result.Item) {
        // setGone hides tvVisited when isClick is false, so only clicked items show the label.
        holder.setText(R.id.tvGroupName, item.name).setGone(R.id.tvVisited, !item.isClick)
    }
}
