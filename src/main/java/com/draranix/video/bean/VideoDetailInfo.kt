/*
 * Holds a video's detail: title, cover, and play sources, each with a code and a list of episodes.
 * Episodes are Parcelable so they can be passed between components. customAutoPlay defaults to
 * false, and the detail screen starts playback and records history only when it is true.
 */
package com.draranix.video.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** 视频详情：标题、封面与各播放源的剧集。 */
data class VideoDetailInfo(
    var videoId: String? = null,
    var title: String? = null,
    var cover: String? = null,
    var playInfo: MutableList<PlayInfo>? = null
) {

    data class PlayInfo(
        var name: String? = null,
        var code: String? = null,
        var items: MutableList<DataX>? = null
    )

    @Parcelize
    data class DataX(
        var name: String? = null,
        var url: String? = null,
        var type: String? = null,
        var customAutoPlay: Boolean = false
    ) : Parcelable
}
