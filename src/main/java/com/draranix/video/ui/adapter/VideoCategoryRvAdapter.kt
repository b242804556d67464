/*
 * Shows one row of filter options. The entry at the selected index is colored tab_selected and the
 * rest tab_normal. Taps on tv_name reach the adapter's child-click listener.
 */
package com.draranix.video.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draranix.video.R
import com.draranix.video.bean.ChannelListInfo

/** 一行筛选项，选中项高亮；默认选中第一项（“全部”）。 */
class VideoCategoryRvAdapter(data: MutableList<ChannelListInfo.Category>?) :
    BaseQuickAdapter<ChannelListInfo.Category, BaseViewHolder>(R.layout.item_video_category, data) {
    /**
     * Starts at 0, so the first option is highlighted until select is called.
     */
    private var selected = 0

    init {
        addChildClickViewIds(R.id.tv_name)
    }

    fun select(position: Int) {
        // Only stores the index; rows change color when they are next bound.
        selected = position
    }

    override fun convert(holder: BaseViewHolder, item: ChannelListInfo.Category) {
        holder.setText(R.id.tv_name, item.value)
        holder.setTextColorRes(
            R.id.tv_name,
            if (holder.bindingAdapterPosition == selected) R.color.tab_selected else R.color.tab_normal
        )
    }
}
