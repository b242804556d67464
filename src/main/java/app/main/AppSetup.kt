/*
 * Holds fixed configuration: type code strings, two build flags and a start-up hook. Each ALT_
 * constant carries the same value as the matching TYPE_ constant, so both compare equal to the
 * same code. initSdk forwards the application to AdConfigManager.loadConfig.
 */
package app.main

import android.app.Application
import app.ads.AdConfigManager

object AppSetup {
    const val TYPE_10 = "P10"
    const val TYPE_20 = "P20"
    const val TYPE_30 = "P30"
    const val TYPE_40 = "P40"
    const val TYPE_50 = "P50"
    const val TYPE_60 = "P60"
    const val TYPE_70 = "P70"
    const val ALT_TYPE_10 = "P10"
    const val ALT_TYPE_20 = "P20"
    const val ALT_TYPE_30 = "P30"
    const val ALT_TYPE_40 = "P40"
    const val ALT_TYPE_50 = "P50"
    const val ALT_TYPE_60 = "P60"
    const val ALT_TYPE_70 = "P70"
    @JvmField
    val DEBUG: Boolean = true
    @JvmField
    val ANALYTICS_ENABLED: Boolean = false
    fun isAnalyticsEnabled(): Boolean = ANALYTICS_ENABLED
    fun initSdk(application: Application) {
        AdConfigManager.loadConfig(application)
    }
}
