package app.net

import app.util.LanguageManager
import base.net.NetworkManager
import java.util.Locale

/**
 * 统一网络客户端。
 *
 * - 基于 NetworkManager.xGetApi 构建 ApiService；
 * - 公共参数：sysType/version/appCode/ac/language。
 */
object ApiClient {

    const val BASE_URL = "https://api.video-service.example/"

    /**
     * 获取统一 ApiService 实例。
     *
     * 公共参数：
     * - sysType: 系统标识
     * - version: 应用版本
     * - appCode: 应用编码
     * - ac: 国家/地区（通过 Locale 获取，调用方无需关心）
     * - language: 语言（由 LanguageManager 提供）
     */
    fun getApiService(): ApiService {
        val param: MutableMap<String, String> = LinkedHashMap()
        param["sysType"] = "1"
        param["version"] = "2.0.0"
        param["appCode"] = "1002"
        param["ac"] = Locale.getDefault().country
        param["language"] = "" + LanguageManager.getInstance().language
        return NetworkManager.xGetApi(BASE_URL, param, ApiService::class.java)
    }
}
