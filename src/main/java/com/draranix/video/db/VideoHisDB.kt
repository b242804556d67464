/*
 * LitePal model for one watch-history row. The detail screen upserts it by videoId and userToken.
 * updateTime holds epoch milliseconds, which the history list formats as a date.
 */
package com.draranix.video.db

import org.litepal.crud.LitePalSupport

/** 观看历史：每个 (videoId, userToken) 一条，记录最后播放的剧集地址与时间。 */
class VideoHisDB : LitePalSupport() {
    var videoId: String? = null
    var userToken: String? = null
    var videoUrl: String? = null
    var updateTime: Long = 0
    var title: String? = null
    var cover: String? = null
}
