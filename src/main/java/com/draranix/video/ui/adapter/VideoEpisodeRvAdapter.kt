/*
 * Lists one play source's episodes, highlights the selected index and reports taps on tv_name as
 * child clicks.
 */
package com.draranix.video.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draranix.video.R
import com.draranix.video.bean.VideoDetailInfo

/** 剧集列表，选中的剧集高亮。 */
class VideoEpisodeRvAdapter(data: MutableList<VideoDetailInfo.DataX>) :
    BaseQuickAdapter<VideoDetailInfo.DataX, BaseViewHolder>(R.layout.item_video_episode, data) {
    private var selected = 0

    init {
        addChildClickViewIds(R.id.tv_name)
    }

    fun select(position: Int) {
        selected = position
        // Rebinds every row so that both the old and the new selection repaint.
        notifyDataSetChanged()
    }

    fun selectedIndex(): Int = selected

    override fun convert(holder: BaseViewHolder, item: VideoDetailInfo.DataX) {
        // An unnamed episode shows its 1-based position, so the first row reads 1.
        holder.setText(R.id.tv_name, item.name ?: "${holder.bindingAdapterPosition + 1}")
        holder.setTextColorRes(
            R.id.tv_name,
            if (holder.bindingAdapterPosition == selected) R.color.tab_selected else R.color.tab_normal
        )
    }
}
