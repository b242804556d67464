/*
 * Sets up the process-wide application: installs MultiDex, initializes LitePal and the third-party
 * SDKs, and wires up splash-ad handling. onCreate stores the instance in appContext, registers
 * RandomHelper for activity lifecycle callbacks, and registers the app with BackgroundAdManager
 * with SplashAdLauncher as its ad-show listener. onTrimMemory passes every memory level to that
 * same manager. The companion's init block sets the global pull-to-refresh header when the App
 * class is loaded.
 */
package com.draranix.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.multidex.MultiDex
import app.ads.AdConfigManager
import app.ads.BackgroundAdManager
import app.ads.random.RandomHelper
import app.main.AppSetup
import com.core.base.BaseApplication
import com.core.base.ui.view.BezierCircleHeader
import com.draranix.video.bean.AppConfigInfo
import com.draranix.video.ui.activity.SplashActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import org.litepal.LitePal

class App : BaseApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install must run here, before any code loads classes from secondary dex files.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        // appContext stays null until this line runs, so any earlier reader gets null.
        appContext = this
        LitePal.initialize(this)

        // 初始化第三方 SDK
        AppSetup.initSdk(this)

        // 同步调试模式
        AdConfigManager.setDebug(AppSetup.isAnalyticsEnabled())

        // 开屏广告管理
        registerActivityLifecycleCallbacks(RandomHelper)
        BackgroundAdManager.register(this)
        BackgroundAdManager.setOnAdShowListener(SplashAdLauncher)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        BackgroundAdManager.handleAppState(level)
    }

    /**
     * 开屏广告展示回调：当前页面不是启动页时打开启动页，只展示广告
     */
    private object SplashAdLauncher : () -> Unit {
        override fun invoke() {
            openSplashIfNeeded()
        }

        private fun openSplashIfNeeded() {
            val currentActivity = BackgroundAdManager.getCurrentActivity()
            // Skips the launch when SplashActivity is already current, so a second splash screen
            // is not opened on top of itself.
            if (currentActivity !is SplashActivity) {
                val intent =
                    Intent(currentActivity, SplashActivity::class.java).apply {
                        // SplashActivity receives only_show_ad as true, so it shows only the ad.
                        putExtra("only_show_ad", true)
                    }
                currentActivity?.startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * MainActivity fills this from the cached notice first and then from fresh config.
         */
        var latestNotice: AppConfigInfo.Notice? = null

        /**
         * Runs in the App class's static initialization, so the creator is set before any
         * SmartRefreshLayout is built.
         */
        init {
            // 下拉刷新头全局
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(HeaderCreator())
        }

        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
            private set
    }

    /**
     * 刷新头生成器
     */
    private class HeaderCreator : DefaultRefreshHeaderCreator {
        override fun createRefreshHeader(
            context: Context,
            layout: RefreshLayout
        ): RefreshHeader {
            // Colors are applied to the layout each time a header is created for it.
            layout.setPrimaryColorsId(R.color.colorPrimary, R.color.main_2)
            return BezierCircleHeader(context)
        }
    }
}
