/*
 * Shows one video's details. It loads the detail by the videoId extra, fills in the title, and
 * hands the data to a PlayListFragment that lays out play sources and episodes. Other components
 * talk to this screen through LiveEventBus. It announces its videoId on entry, posts the finished
 * URL when the player completes, and reacts to episode clicks posted on video_click. An episode
 * click may load and start the in-page player and may save a watch-history row. Player pause,
 * resume and release follow the activity lifecycle.
 */
package com.draranix.video.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import app.ads.AdConfigManager
import app.ads.AdConfigManager.AdCompany
import app.main.AppSetup
import app.net.NetViewModel
import app.store.AppStore
import app.ui.base.BaseActivity
import app.video.detail.PlayListFragment
import com.draranix.video.R
import com.draranix.video.bean.VideoDetailInfo
import com.draranix.video.db.VideoHisDB
import com.draranix.video.net.Resource
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mibenia.adcore.AdLoadHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import kotlinx.android.synthetic.main.activity_video_detail.*

/**
 * 视频详情：标题、页内播放器与各播放源的剧集；选集时 m3u8 剧集在页内播放，并保存观看历史。
 */
class VideoDetailActivity : BaseActivity<NetViewModel>() {
    private var videoId: String? = null
    private var detail: VideoDetailInfo? = null
    private val playListFragment = PlayListFragment.newInstance()

    companion object {
        fun start(context: Context, videoId: String?) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra("videoId", videoId)
            if (context !is Activity) {
                // A non-activity context has no task to join, so Android requires NEW_TASK when an
                // activity is started from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        // Preloads ads for both networks with the TYPE_20 configuration and no container views.
        fun open(adLoadHelper: AdLoadHelper) {
            adLoadHelper.loadFacebookAndGoogleAd(
                AdConfigManager.getAdType(AdCompany.FACEBOOK, AppSetup.TYPE_20),
                AdConfigManager.getAdId(AdCompany.FACEBOOK, AppSetup.TYPE_20),
                null,
                AdConfigManager.getAdType(AdCompany.GOOGLE, AppSetup.TYPE_20),
                AdConfigManager.getAdId(AdCompany.GOOGLE, AppSetup.TYPE_20),
                null
            )
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_video_detail

    override fun initView() {
        // commitNow attaches the fragment synchronously, so it exists before initData later passes
        // it the detail through setupTabs.
        supportFragmentManager.beginTransaction().replace(R.id.fl_play_list, playListFragment).commitNow()
        detail_player.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                // Posts the completed URL so that a listener elsewhere can move to the next
                // episode.
                LiveEventBus.get<Any>("video_auto_next").post(url)
            }
        })
        LiveEventBus.get<Any>("video_click").observe(this, Observer {
            // The bus is untyped, so anything posted on this key must be a DataX, or the cast
            // throws.
            onEpisodeClick(it as VideoDetailInfo.DataX)
        })
    }

    override fun initData() {
        videoId = intent.getStringExtra("videoId")
        // Announced before loading starts, using the raw extra, which may be null.
        LiveEventBus.get<Any>("video_detail_activity_into").post(videoId)
        mMultiStatusView.showLoading()
        netViewModel.loadVideoDetail(videoId).observe(this, Observer {
            val data = it.data
            if (it.code == Resource.SUCCESS && data != null) {
                detail = data
                mMultiStatusView.showContent()
                tv_title.text = data.title
                playListFragment.setupTabs(data)
            } else {
                // errorView itself carries the id tv_error_msg, and findViewById also matches the
                // view it is called on, so this sets the error view's own text.
                mMultiStatusView.errorView?.findViewById<TextView>(R.id.tv_error_msg)?.text = it.msg
                mMultiStatusView.showError()
            }
        })
    }

    private fun onEpisodeClick(model: VideoDetailInfo.DataX) {
        // Only episodes typed m3u8 whose URL also contains m3u8 play in the page. Other episodes
        // skip loading and go straight to the history step.
        if (model.type == "m3u8" && model.url?.contains("m3u8") == true) {
            detail_player.setUp(model.url, false, model.name)
            if (model.customAutoPlay) {
                detail_player.startPlayLogic()
            }
        }
        // History is saved only for episodes flagged customAutoPlay, whether or not they played in
        // the page.
        if (!model.customAutoPlay) return
        val token = AppStore.UserToken.value
        // saveOrUpdate updates the rows matching the videoId and token condition, or inserts one
        // if none match, which keeps one row per pair. A null videoId becomes the text "null"
        // inside the condition.
        VideoHisDB().apply {
            videoId = this@VideoDetailActivity.videoId
            userToken = token
            videoUrl = model.url
            updateTime = System.currentTimeMillis()
            title = detail?.title
            cover = detail?.cover
        }.saveOrUpdate("videoId = ? and userToken = ?", "$videoId", token)
    }

    override fun onPause() {
        super.onPause()
        // Pausing here and resuming below keeps the player in step with whether the activity is in
        // the foreground.
        detail_player.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        detail_player.onVideoResume()
    }

    override fun onDestroy() {
        // Releases every player the video manager holds, not only this page's player.
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }
}
