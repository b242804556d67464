/*
 * Groups live TV channels under a category name. Only the Data entries are Parcelable, which lets
 * channel lists go into fragment arguments.
 */
package com.draranix.video.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** 电视直播分类及其频道。 */
data class TvInfo(var category: String? = null, var datas: MutableList<Data>? = null) {

    @Parcelize
    data class Data(var name: String? = null, var url: String? = null) : Parcelable
}
