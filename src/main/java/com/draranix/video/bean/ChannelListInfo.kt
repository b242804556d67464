/*
 * Describes a channel and the nested types that make up its content: named plates of videos,
 * filter option lists and video labels. All of them are Parcelable so they can travel in bundles.
 * Video extends BaseItemInfo, but Parcelize writes only primary-constructor properties. The
 * inherited layout fields are therefore not carried through a parcel and come back at their
 * defaults.
 */
package com.draranix.video.bean

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import kotlinx.parcelize.Parcelize

/**
 * 频道：有 plates 时按板块展示，否则按 channelId 分页查询视频；filterInfos 为可选的筛选条件。
 */
@Parcelize
data class ChannelListInfo(
    var channelId: Long = -1L,
    var channelName: String? = null,
    var plates: MutableList<Plate>? = null,
    var filterInfos: FilterInfos? = null
) : Parcelable {

    @Parcelize
    data class FilterInfos(
        var category: MutableList<Category>? = null,
        var region: MutableList<Category>? = null,
        var years: MutableList<Category>? = null,
        var lang: MutableList<Category>? = null
    ) : Parcelable

    @Parcelize
    data class Category(var code: String? = null, var value: String? = null) : Parcelable

    @Parcelize
    class Plate(
        var plateName: String? = null,
        var layout: Int = 0,
        var videos: MutableList<Video>? = null
    ) : MultiItemEntity, Parcelable {
        /**
         * Every plate reports view type 1, whatever its layout field holds.
         */
        override val itemType: Int
            get() = 1
    }

    @Parcelize
    class Video(
        var videoId: String? = null,
        var labels: MutableList<Label>? = null,
        var top: Boolean = false
    ) : BaseItemInfo(), Parcelable

    @Parcelize
    data class Label(var id: String? = null, var value: String? = null) : Parcelable
}
