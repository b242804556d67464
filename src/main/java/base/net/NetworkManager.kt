/*
 * Builds Retrofit service interfaces on top of one base OkHttp client. Each xGetApi call derives
 * its own client whose interceptor appends the given params as query parameters to every request.
 * When debug mode is on, the interceptor also logs the method and final URL. A set api.base.url
 * system property replaces the baseUrl argument for each service built while it is set.
 */
package base.net

import android.util.Log
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求管理：按 baseUrl 构建 Retrofit 接口（Gson 解析），公共参数附加到每个请求的查询参数上。
 * 设置了系统属性 api.base.url 时使用它作为 baseUrl。
 */
object NetworkManager {
    private const val TAG = "NetworkManager"
    /**
     * Read inside the interceptor at request time, so toggling it also affects services created
     * earlier.
     */
    private var debugMode = false
    private val client = OkHttpClient()

    fun setDebugModeEnable(enable: Boolean) {
        debugMode = enable
    }

    fun <T> xGetApi(baseUrl: String, params: Map<String, String>, cls: Class<T>): T {
        // newBuilder shares the base client's connection pool and dispatcher while adding a
        // per-service interceptor.
        val httpClient = client.newBuilder()
            .addInterceptor { chain ->
                val url = chain.request().url().newBuilder()
                // addQueryParameter appends rather than replaces, so a key already present in the
                // URL ends up repeated.
                params.forEach { (key, value) -> url.addQueryParameter(key, value) }
                val request = chain.request().newBuilder().url(url.build()).build()
                if (debugMode) {
                    Log.d(TAG, "${request.method()} ${request.url()}")
                }
                chain.proceed(request)
            }
            .build()
        // Retrofit rejects a base URL that does not end with a slash when the builder runs.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(cls)
    }
}
