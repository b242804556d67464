/*
 * A mutable holder whose defaults make AdConfigData() carry null ad lists and a 15000 ms interval.
 * Each AdConfigDetail starts with a null code, a null id and type 0.
 */
package com.mibenia.adcore.bean

/** 广告配置：各广告位（posCode）在 admob / facebook 下的广告 id 与类型，及开屏广告间隔（毫秒）。 */
data class AdConfigData(
    var admob: MutableList<AdConfigDetail>? = null,
    var facebook: MutableList<AdConfigDetail>? = null,
    var kaipinAdShowInterval: Int = 15000
) {

    data class AdConfigDetail(var posCode: String? = null, var adId: String? = null, var adType: Int = 0)
}
