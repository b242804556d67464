/*
 * Holds the app configuration as a notice plus an ad config; either part may be null.
 */
package com.draranix.video.bean

import com.mibenia.adcore.bean.AdConfigData

/** 应用配置：公告与广告配置。 */
data class AppConfigInfo(var notice: Notice? = null, var adConfig: AdConfigData? = null) {

    data class Notice(var title: String? = null, var content: String? = null)
}
