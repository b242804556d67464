/*
 * Turns each ApiService call into a LiveData that is filled in later. A load method builds the
 * Call through ApiClient, records it in activeCalls, enqueues it and returns a fresh
 * MutableLiveData at once. Adapters publish results with postValue, which is valid from any
 * thread. Wrapped responses go through Resource.handleResponse. The TV list has no Resource
 * wrapper, so ListCallback wraps it here. onCleared cancels every call still recorded.
 */
package app.net

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draranix.video.bean.AppConfigInfo
import com.draranix.video.bean.ChannelListInfo
import com.draranix.video.bean.TvInfo
import com.draranix.video.bean.VideoDetailInfo
import com.draranix.video.bean.VideoQueryInfo
import com.draranix.video.net.Resource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 统一网络 ViewModel。
 *
 * - 统一管理对 ApiService 的调用；
 * - 暴露多种业务级接口，内部转回调为 LiveData；
 * - 提供简单的 activeCalls 管理，并在 onCleared 中取消未完成请求。
 */
class NetViewModel : ViewModel() {

    /** 记录所有活跃的 Retrofit Call，在 onCleared 中统一取消。 */
    @JvmField
    val activeCalls = mutableListOf<Call<*>>()

    /** LiveData -> Call 回调适配器（内部使用）。 */
    private class LiveDataCallback<T>(
        private val data: MutableLiveData<Resource<T>>
    ) : Callback<Resource<T>> {
        // A network or conversion failure becomes an ERROR Resource with no data. A null throwable
        // message is replaced by an empty string.
        override fun onFailure(call: Call<Resource<T>>, t: Throwable) {
            data.postValue(Resource.create(Resource.ERROR, null, t.message ?: ""))
            t.printStackTrace()
        }

        override fun onResponse(call: Call<Resource<T>>, response: Response<Resource<T>>) {
            // handleResponse receives two lambdas: one posting Resource.success with the extracted
            // data, and one posting the given code and message with null data.
            Resource.handleResponse(
                response,
                { d -> data.postValue(Resource.success(d)) },
                { code, msg -> data.postValue(Resource.create(code!!, null, msg)) }
            )
        }
    }

    /**
     * 执行一个 typed Call 并将结果适配为 LiveData。
     */
    private fun <T> request(call: Call<Resource<T>>): LiveData<Resource<T>> {
        // Each load gets its own LiveData, so callers must observe the returned object to see that
        // request's result.
        val data = MutableLiveData<Resource<T>>()
        // The call is recorded before enqueue so onCleared can cancel it while the response is
        // still pending.
        activeCalls.add(call)
        call.enqueue(LiveDataCallback(data))
        return data
    }

    /** 简单 List 回调适配器（目前仅 TV 列表无 Resource 包裹）。 */
    private class ListCallback<T>(
        private val data: MutableLiveData<Resource<List<T>>>
    ) : Callback<List<T>> {
        /**
         * Failures post ERROR with an empty message, and the throwable is not passed on.
         */
        override fun onFailure(call: Call<List<T>>, t: Throwable) {
            data.postValue(Resource(Resource.ERROR, null, ""))
        }

        override fun onResponse(call: Call<List<T>>, response: Response<List<T>>) {
            // A 2xx response with a body gives SUCCESS with the list. A 2xx response with a null
            // body, and any non-2xx response, gives ERROR with no data.
            if (response.isSuccessful) {
                val dataList: List<T>? = response.body()
                if (dataList != null) {
                    data.postValue(Resource(Resource.SUCCESS, dataList, ""))
                } else {
                    data.postValue(Resource(Resource.ERROR, null, ""))
                }
            } else {
                data.postValue(Resource(Resource.ERROR, null, ""))
            }
        }
    }

    // ---------------------- 业务接口封装 ----------------------

    /** 应用配置。 */
    fun loadAppConfig(): LiveData<Resource<AppConfigInfo>> =
        request(ApiClient.getApiService().getAppConfig())

    /** 频道列表。 */
    fun loadChannelList(): LiveData<Resource<List<ChannelListInfo>>> =
        request(ApiClient.getApiService().getChannelList())

    /** 热门关键词。 */
    fun loadKeywords(): LiveData<Resource<List<String>>> =
        request(ApiClient.getApiService().getKeywords())

    /** 电视直播列表（接口直接返回 List<TvInfo>）。 */
    fun loadTvList(): LiveData<Resource<List<TvInfo>>> {
        // Follows the same steps as request, but uses ListCallback because getTvList returns a
        // bare List<TvInfo> rather than a Resource.
        val data = MutableLiveData<Resource<List<TvInfo>>>()
        val call = ApiClient.getApiService().getTvList()
        activeCalls.add(call)
        call.enqueue(ListCallback(data))
        return data
    }

    /** 视频详情。 */
    fun loadVideoDetail(videoId: String?): LiveData<Resource<VideoDetailInfo>> =
        request(ApiClient.getApiService().getVideoDetail(videoId))

    /** 视频查询（分页）。 */
    fun loadVideoQuery(
        category: String?,
        channelId: Long?,
        keywords: String?,
        lang: String?,
        letter: String?,
        order: String?,
        orderField: String?,
        pageNum: Int,
        pageSize: Int,
        region: String?,
        years: String?
    ): LiveData<Resource<VideoQueryInfo>> =
        request(
            ApiClient.getApiService().getVideoQuery(
                category,
                channelId,
                keywords,
                lang,
                letter,
                order,
                orderField,
                pageNum,
                pageSize,
                region,
                years
            )
        )

    override fun onCleared() {
        super.onCleared()
        // ViewModel 销毁时统一取消未完成的请求。
        for (call in activeCalls) {
            if (!call.isCanceled) {
                call.cancel()
            }
        }
        // The list is emptied afterwards so the ViewModel no longer holds the Call objects.
        activeCalls.clear()
    }
}
