/*
 * Full-screen video player screen: start() passes a URL in the intent, and initView configures the
 * GSY player and its orientation helper and starts loading an ad. initData hands the URL to the
 * player, which plays at once unless App.latestNotice is set, in which case a notice dialog is
 * shown instead. Back first leaves full screen, then shows the preloaded ad if one is ready and
 * finishes only after it closes. Lifecycle callbacks forward pause, resume and release to the
 * player, the orientation helper and the ad helper.
 */
package com.draranix.video.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.draranix.video.App
import com.draranix.video.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.mibenia.adcore.AdLoadHelper
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager
import tv.danmaku.ijk.media.exo2.ExoSourceManager
import app.ads.AdConfigManager.AdCompany
import app.ads.AdConfigManager
import app.main.core.model.TvVideoModel
import com.video.app.notice.NoticeDialog.NoticeDialogHelper
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_tv_video.*

class TvVideoActivity : BaseActivity<TvVideoModel>() {
    private var orientationUtils: OrientationUtils? = null
    // lateinit and assigned only in initView; onBackPressed and onDestroy read it, so reaching
    // them before initView throws UninitializedPropertyAccessException.
    private lateinit var adLoadHelper2TvFinish: AdLoadHelper


    companion object Companion {
        /**
         * Requests one ad from each of the Facebook and Google networks for the same placement key
         * "P30", passing null as the third and sixth arguments; whichever loads is shown later by
         * showAd() in onBackPressed.
         */
        fun loadAds(adLoadHelper: AdLoadHelper) {
            adLoadHelper.loadFacebookAndGoogleAd(
                AdConfigManager.getAdType(AdCompany.FACEBOOK, "P30"),
                AdConfigManager.getAdId(AdCompany.FACEBOOK, "P30"),
                null,
                AdConfigManager.getAdType(AdCompany.GOOGLE, "P30"),
                AdConfigManager.getAdId(AdCompany.GOOGLE, "P30"),
                null
            )
        }

        /**
         * A null url is passed through as is; initData then skips player setup entirely.
         */
        fun start(activity: Activity, url: String?) {
            val intent = Intent(activity, TvVideoActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_tv_video
    }

    override fun initData() {
        val bundle = intent.extras
        val url = bundle?.getString("url")
        if (url != null) {
            // Arguments are the source URL, no cache-while-playing and an empty title.
            player.setUp(url, false, "")
            // With a pending notice the dialog is shown and playback is not started here, so the
            // player is only set up and waits.
            if (App.latestNotice != null) {
                NoticeDialogHelper.show(this, App.latestNotice!!)
            } else {
                player.startPlayLogic()
            }
        }
    }

    override fun initView() {
        adLoadHelper2TvFinish = AdLoadHelper(this)
        loadAds(adLoadHelper2TvFinish)

        // These factories are static GSY settings, so they switch every player created afterwards
        // in the process to the Exo-based player and cache managers, not just this one.
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        CacheFactory.setCacheManager(ExoPlayerCacheManager::class.java)

        ExoSourceManager.setSkipSSLChain(false)

        player.backButton.visibility = View.VISIBLE
        //设置封面
        player.setThumbImageView(ImageView(this))
        player.setShowFullAnimation(false)
        player.setRotateWithSystem(true)
        //旋转90度的显示角度，在onlyRotateLand为false情况下区分 90和270，为true不区分
        player.setOnlyRotateLand(true)
        player.thumbImageViewLayout.visibility = View.VISIBLE
        //是否需要全屏锁定屏幕功能
        player.setNeedLockFull(true)

        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, player)
        //初始化不打开外部的旋转
        orientationUtils?.isEnable = false
        // Same rotation rules as the player itself: follow the system rotation setting, rotate
        // only to landscape, and no rotation on click.
        orientationUtils?.setRotateWithSystem(true)
        orientationUtils?.setOnlyRotateLand(true)
        orientationUtils?.setClick(false)

        //设置返回键
        player.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Undoes any orientation change made by the helper before deciding what back means.
        orientationUtils?.backToProtVideo()
        // If the player is in window full-screen mode, this press only leaves it and the activity
        // stays open.
        if (GSYVideoManager.backFromWindowFull(this)) return

        // When an ad is shown, finishing is deferred to its close listener; otherwise the activity
        // finishes right away.
        if (adLoadHelper2TvFinish.showAd()) {
            adLoadHelper2TvFinish.setOnAdCloseListener {
                super.onBackPressed()
            }
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Immersive flags are set on the decor view before super.onCreate, hiding the status and
        // navigation bars; IMMERSIVE_STICKY lets a swipe reveal them only for a moment.
        val decorView = window.decorView
        //隐藏底部虚拟按键 全屏
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        decorView.systemUiVisibility = uiOptions

        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        player.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        player.onVideoResume()
    }

    override fun onDestroy() {
        // Releases all GSY players in the process, not only this screen's player.
        GSYVideoManager.releaseAllVideos()
        orientationUtils?.releaseListener()

        adLoadHelper2TvFinish.onDestroy()
        super.onDestroy()
    }
}
