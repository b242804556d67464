/*
 * Binds a mixed RecyclerView list of plate headings, vertical video cards and ranked video rows.
 * Each row type is registered in init with its own layout. The base adapter calls convert for
 * every row, which casts the item back to ChannelListInfo.Plate or ChannelListInfo.Video. Video
 * rows read their display values from a label list keyed by label id. The load-more module lets
 * the owning screen append pages.
 */
package com.draranix.video.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draranix.video.R
import com.draranix.video.bean.ChannelListInfo

class PlateListRvAdapter (data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder>(data), LoadMoreModule {

    /**
     * These codes must match each item's reported item type. Otherwise the row gets the wrong
     * layout and the cast in convert throws ClassCastException.
     */
    companion object{
        const val TYPE_PLATE_TITLE = 1
        const val TYPE_VIDEO_VERTICAL = 2
        const val TYPE_VIDEO_TOP_LIST = 3
    }

    init {
        addItemType(TYPE_PLATE_TITLE,R.layout.item_plate_list_title)
        addItemType(TYPE_VIDEO_VERTICAL,R.layout.item_video_vertical)
        addItemType(TYPE_VIDEO_TOP_LIST,R.layout.item_video_top_list)
        // Clicks on the layout_video child view go to the adapter's child click listener, not the
        // row click listener.
        addChildClickViewIds(R.id.layout_video)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when(holder.itemViewType){
            TYPE_PLATE_TITLE->{
                val itemObj = item as ChannelListInfo.Plate
                holder.setText(R.id.tv_title,itemObj.plateName)
            }
            TYPE_VIDEO_VERTICAL ->{
                val itemObj = item as ChannelListInfo.Video
                // If two labels share an id, the later one overwrites the earlier one. A null
                // label list leaves the map empty, so every lookup below returns null.
                val labelMap = LinkedHashMap<String?,String?>()
                itemObj.labels?.forEach {
                    labelMap[it.id] = it.value
                }
                holder.setText(R.id.tv_title,labelMap["label01"])
                holder.setText(R.id.tv_score,labelMap["label03"])//评分 分数
                holder.setText(R.id.tv_desc,labelMap["label04"]) //描述

                // Rows are recycled, so every bind hides the badge and shows the score before the
                // top check. This keeps a reused holder from showing an earlier row's state.
                holder.setGone(R.id.iv_top,true)
                holder.setVisible(R.id.tv_score,true)

                Glide.with(holder.itemView.context)
                    .load(labelMap["label02"])
                    .centerCrop()
                    .into(holder.getView<ImageView>(R.id.iv_cover))
                if(itemObj.top){
                    holder.setVisible(R.id.iv_top,true)
                    holder.setGone(R.id.tv_score,true) //评分 分数
                    // Only positions 0 to 2 get a badge image; for example, xItemPosition 1 shows
                    // icon_top_2.
                    when(itemObj.xItemPosition){
                        0->holder.setImageResource(R.id.iv_top,R.drawable.icon_top_1)
                        1->holder.setImageResource(R.id.iv_top,R.drawable.icon_top_2)
                        2->holder.setImageResource(R.id.iv_top,R.drawable.icon_top_3)
                    }
                }
            }
            TYPE_VIDEO_TOP_LIST ->{
                // This layout shows only the title and a rank number, with no cover, score or
                // description.
                val itemObj = item as ChannelListInfo.Video
                val labelMap = LinkedHashMap<String?,String?>()
                itemObj.labels?.forEach {
                    labelMap[it.id] = it.value
                }
                holder.setText(R.id.tv_title,labelMap["label01"])
                // rank number shown from 1
                holder.setText(R.id.tv_num,"${itemObj.xItemPosition + 1}")
            }
        }
    }
}
