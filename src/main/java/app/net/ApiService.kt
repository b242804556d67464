package app.net

import com.draranix.video.bean.AppConfigInfo
import com.draranix.video.bean.ChannelListInfo
import com.draranix.video.bean.TvInfo
import com.draranix.video.bean.VideoDetailInfo
import com.draranix.video.bean.VideoQueryInfo
import com.draranix.video.net.Resource
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * API 接口服务。
 *
 * - 提供应用配置 / 频道 / 关键词 / 电视直播 / 视频详情 / 视频查询等接口。
 */
interface ApiService {

    /** 获取应用配置信息。 */
    @POST("duckvideo/app/configdata")
    fun getAppConfig(): Call<Resource<AppConfigInfo>>

    /** 获取频道列表。 */
    @POST("duckvideo/channel/list")
    fun getChannelList(): Call<Resource<List<ChannelListInfo>>>

    /** 获取热门关键词。 */
    @GET("duckvideo/video/hot/keywords")
    fun getKeywords(): Call<Resource<List<String>>>

    /** 获取电视直播列表。 */
    @GET("json/tv.json")
    fun getTvList(): Call<List<TvInfo>>

    /** 获取视频详情。 */
    @FormUrlEncoded
    @POST("duckvideo/video/detail")
    fun getVideoDetail(@Field("videoId") videoId: String?): Call<Resource<VideoDetailInfo>>

    /** 按条件查询视频列表（分页）。 */
    @FormUrlEncoded
    @POST("duckvideo/video/query")
    fun getVideoQuery(
        @Field("category") category: String?,
        @Field("channelId") channelId: Long?,
        @Field("keywords") keywords: String?,
        @Field("lang") lang: String?,
        @Field("letter") letter: String?,
        @Field("order") order: String?,
        @Field("orderField") orderField: String?,
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("region") region: String?,
        @Field("years") years: String?
    ): Call<Resource<VideoQueryInfo>>
}
