/*
 * Holds one ad configuration in memory and resolves ad unit IDs and ad types for a placement code
 * on each network. getAdConfig does the lookup that getAdId and getAdType build on, so both give
 * an empty ID or NONE until loadConfig, saveConfig or setAdConfigData supplies data. The
 * configuration is stored as Gson JSON through CacheUtils under one key. setDebug swaps Google IDs
 * for test unit IDs, chosen by ad type.
 */
package app.ads

import android.content.Context
import app.util.CacheUtils
import com.google.gson.Gson
import com.mibenia.adcore.AdLoadHelper
import com.mibenia.adcore.bean.AdConfigData

object AdConfigManager {
    private const val TAG: String = "AdConfig"
    private var adConfigData: AdConfigData? = null
    private var debugMode = false

    enum class AdCompany {
        GOOGLE,
        FACEBOOK
    }

    /**
     * Scans only the chosen network's list and returns the first entry whose posCode matches, so
     * duplicate codes resolve to the earliest entry. Returns null when nothing is loaded or no
     * entry matches.
     */
    fun getAdConfig(adCompany: AdCompany, posCode: String): AdConfigData.AdConfigDetail? {
        when (adCompany) {
            AdCompany.GOOGLE -> {
                adConfigData?.admob?.forEach {
                    if (it.posCode == posCode) {
                        return it
                    }
                }
            }
            AdCompany.FACEBOOK -> {
                adConfigData?.facebook?.forEach {
                    if (it.posCode == posCode) {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns an empty string when the placement or its adId is missing. For example, a Google
     * entry with adType 3 in debug mode resolves to GOOGLE_BANNER and returns testBannerUnitId
     * instead of the configured ID.
     */
    fun getAdId(adCompany: AdCompany, posCode: String): String {
        val config = getAdConfig(adCompany, posCode)
        if (config == null) {
            return ""
        }

        if (config.adId == null) {
            return ""
        }
        val adType = getAdType(adCompany, posCode)
        var adId = config.adId
        // 调试模式下 Google 广告使用测试广告位
        if (adCompany == AdCompany.GOOGLE && debugMode) {
            when (adType) {
                AdLoadHelper.AdType.GOOGLE_BANNER -> {
                    adId = AdLoadHelper.testBannerUnitId
                }
                AdLoadHelper.AdType.GOOGLE_NATIVE -> {
                    adId = AdLoadHelper.testNativeUnitId
                }
                AdLoadHelper.AdType.GOOGLE_INTERSTITIAL -> {
                    adId = AdLoadHelper.testInterstitialUnitId
                }
                else -> {
                }
            }
        }
        return adId!!
    }

    fun getAdType(adCompany: AdCompany, posCode: String): AdLoadHelper.AdType {
        val config = getAdConfig(adCompany, posCode)
        if (config == null) {
            return AdLoadHelper.AdType.NONE
        }
        // Numeric codes map 1 to native, 2 to interstitial and 3 to banner. Code 4 and any other
        // value give NONE on both networks.
        when (config.adType) {
            1 -> return when (adCompany) {
                AdCompany.GOOGLE -> AdLoadHelper.AdType.GOOGLE_NATIVE
                AdCompany.FACEBOOK -> AdLoadHelper.AdType.FACEBOOK_NATIVE
            }
            2 -> return when (adCompany) {
                AdCompany.GOOGLE -> AdLoadHelper.AdType.GOOGLE_INTERSTITIAL
                AdCompany.FACEBOOK -> AdLoadHelper.AdType.FACEBOOK_INTERSTITIAL
            }
            3 -> return when (adCompany) {
                AdCompany.GOOGLE -> AdLoadHelper.AdType.GOOGLE_BANNER
                AdCompany.FACEBOOK -> AdLoadHelper.AdType.FACEBOOK_BANNER
            }
            4 -> return when (adCompany) {
                AdCompany.GOOGLE -> AdLoadHelper.AdType.NONE
                AdCompany.FACEBOOK -> AdLoadHelper.AdType.NONE
            }
        }
        return AdLoadHelper.AdType.NONE
    }

    fun getAdConfigData(): AdConfigData? {
        return adConfigData
    }

    fun setAdConfigData(adConfigData: AdConfigData?) {
        AdConfigManager.adConfigData = adConfigData
    }

    /**
     * 加载广告配置
     */
    fun loadConfig(context: Context): AdConfigData? {
        // The cached JSON replaces whatever is in memory, including data set earlier through
        // setAdConfigData.
        var s = CacheUtils.get(context, "sharedpreference_adconfig", "") as String
        adConfigData = Gson().fromJson(s, AdConfigData::class.java)
        return adConfigData
    }

    /**
     * 保存当前的配置文件
     */
    fun saveConfig(context: Context, data: AdConfigData?) {
        // Memory is updated before the write, so lookups see the new data at once, and a later
        // loadConfig reads back the same value.
        adConfigData = data
        CacheUtils.put(context, "sharedpreference_adconfig", Gson().toJson(data))
    }

    fun setDebug(debug: Boolean) {
        debugMode = debug
    }
}
