/*
 * Lists watch-history rows and items of type 20 in one adapter. An item's view type is its
 * itemType when it is a MultiItemEntity, and 0 otherwise. VideoHisDB rows are not MultiItemEntity,
 * so they use item_history, while type 20 items use item_history_footer.
 */
package com.draranix.video.ui.adapter

import android.text.format.DateFormat
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draranix.video.R
import com.draranix.video.db.VideoHisDB

/** 观看历史：历史条目，以及类型为 20 的分隔条目。 */
class HistoryRvAdapter(data: MutableList<Any>) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_history, data) {

    override fun getDefItemViewType(position: Int): Int =
        (data[position] as? MultiItemEntity)?.itemType ?: 0

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == 20) createBaseViewHolder(parent, R.layout.item_history_footer)
        else super.onCreateDefViewHolder(parent, viewType)

    /**
     * Only VideoHisDB rows are bound; type 20 items keep their layout as inflated.
     */
    override fun convert(holder: BaseViewHolder, item: Any) {
        if (item is VideoHisDB) {
            // Falls back to the videoId when no title was saved.
            holder.setText(R.id.tv_title, item.title ?: item.videoId)
            // updateTime is epoch milliseconds, formatted to the minute in the device's default
            // time zone.
            holder.setText(R.id.tv_time, DateFormat.format("yyyy-MM-dd HH:mm", item.updateTime))
            Glide.with(holder.itemView.context).load(item.cover).centerCrop()
                .into(holder.getView<ImageView>(R.id.iv_cover))
        }
    }
}
