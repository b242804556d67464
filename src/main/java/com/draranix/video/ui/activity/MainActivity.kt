/*
 * Hosts four home tabs in a ViewPager switched from a bottom navigation bar, and applies the
 * remote app configuration. initData first restores the last notice from the cache and then
 * observes the config load. When the config arrives, a new notice is cached and shown, and the ad
 * config is saved. The SDK is initialized again only when no ad config existed before this
 * response. Each video_detail_activity_into event shows an ad with one-in-three odds.
 * adLoadHelper2VideoInto is lateinit and set only in initView, so initView must run before
 * onDestroy and before those observers fire.
 */
package com.draranix.video.ui.activity

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ads.AdConfigManager
import app.ads.BackgroundAdManager
import app.random.OneInChance
import app.main.AppSetup
import com.video.app.notice.NoticeDialog
import app.ui.base.BaseActivity
import app.video.detail.HistoryFragment
import app.video.detail.TvFragment
import app.video.detail.VideoHomeFragment
import app.net.NetViewModel
import base.util.AppUtils
import app.util.CacheUtils
import com.google.gson.Gson
import com.draranix.video.App
import com.draranix.video.R
import com.draranix.video.bean.AppConfigInfo
import com.draranix.video.net.Resource
import com.draranix.video.ui.fragment.SearchFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mibenia.adcore.AdLoadHelper
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity<NetViewModel>() {

    private lateinit var adLoadHelper2VideoInto: AdLoadHelper

    // Starts at 0, so the first back press always shows the toast, because the current time minus
    // 0 exceeds 2000.
    private var mExitTime = 0L

    /**
     * 双击退出：按两次返回键才退出应用
     */
    private fun exit() {
        // Example: a press at t=10000 shows the toast and stores 10000. A press at t=11500 is 1500
        // ms later, within 2000, so it calls finish().
        if (System.currentTimeMillis() - mExitTime > 2000) {
            AppUtils.showToast(this, getString(R.string.double_click_out))
            mExitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        exit()
    }

    override fun onDestroy() {
        // Releases the helper before the activity's own teardown.
        adLoadHelper2VideoInto.onDestroy()
        super.onDestroy()
    }

    override fun initData() {

        // 读取缓存通知
        val cached = CacheUtils.get(this, "app_info_update", null) as String?
        if (cached != null) {
            App.latestNotice =
                Gson().fromJson(cached, AppConfigInfo.Notice::class.java)
        }

        // 监听配置数据
        netViewModel.loadAppConfig().observe(this, { resource ->
            if (resource.code == Resource.SUCCESS) {
                val notice = resource.data?.notice
                if (notice != null) {
                    App.latestNotice = notice
                    CacheUtils.put(this, "app_info_update", Gson().toJson(notice))
                    NoticeDialog.NoticeDialogHelper.show(this, notice)
                }

                if (resource.data != null) {
                    // Checked before saveConfig, so it records whether an ad config existed before
                    // this response.
                    val needLoadAdApi = AdConfigManager.getAdConfigData() == null
                    resource.data?.adConfig?.let {
                        AdConfigManager.saveConfig(this, it)

                        // 开屏广告配置
                        BackgroundAdManager.setIntervalMillis(it.kaipinAdShowInterval)

                        // 首次获得广告配置时重新初始化 SDK
                        if (needLoadAdApi) {
                            AppSetup.initSdk(application)
                        }

                        if (needLoadAdApi) {
                            // Reuses the same helper that initView passed to open.
                            VideoDetailActivity.open(adLoadHelper2VideoInto)
                        }
                    }
                }
            }
        })

        // 监听视频详情展示
        LiveEventBus.get<Any>("video_detail_activity_into")
            .observe(this, {
                // Each event has a one-in-three chance, so about one detail view in three calls
                // showAd.
                if (OneInChance.oneIn(3)) {
                    adLoadHelper2VideoInto.showAd()
                }
            })
    }

    override fun initView() {
        adLoadHelper2VideoInto = AdLoadHelper(this)

        VideoDetailActivity.open(adLoadHelper2VideoInto)

        val fragments = ArrayList<Fragment>().apply {
            add(VideoHomeFragment.newInstance())
            add(TvFragment.newInstance())
            add(SearchFragment.newInstance())
            add(HistoryFragment.newInstance())
        }

        mViewPager.adapter = HomeTabAdapter(supportFragmentManager, fragments)
        // The limit equals the tab count, 4, so every page stays attached. Together with the empty
        // destroyItem, no tab is rebuilt when the user switches.
        mViewPager.offscreenPageLimit = fragments.size
        mViewPager.currentItem = 0

        mBottomNavigationView.setOnTabSelectorListener {
            // Passing false switches pages without the smooth-scroll animation.
            mViewPager.setCurrentItem(it, false)
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_main

    /**
     * 主界面 Fragment 适配器
     */
    inner class HomeTabAdapter(
        manager: FragmentManager,
        private val fragments: List<Fragment>
    ) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment = fragments[position]

        /**
         * Not calling super skips the detach, so a fragment stays attached with its views after it
         * is paged away.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // 保持 Fragment 状态，不执行销毁
        }
    }
}
