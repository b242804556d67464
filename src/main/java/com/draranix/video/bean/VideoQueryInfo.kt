package com.draranix.video.bean

/** 视频查询的一页结果。 */
data class VideoQueryInfo(var videoList: MutableList<ChannelListInfo.Video>? = null)
