/*
 * Splash screen that starts loading ads from both ad networks into fl_ad using the TYPE_10
 * configuration, then runs a three-second countdown shown in tv_count. When the countdown reports
 * it has finished, an ad that can be shown is displayed, and the screen moves on only after that
 * ad closes; otherwise it moves on at once. Moving on opens MainActivity unless the intent carries
 * only_show_ad, and the splash finishes in both cases.
 */
package com.draranix.video.ui.activity

import android.content.Intent
import app.ads.AdConfigManager
import app.ads.AdConfigManager.AdCompany
import app.ads.CallbackCountDownTimer
import app.main.AppSetup
import app.net.NetViewModel
import app.ui.base.BaseActivity
import com.draranix.video.R
import com.mibenia.adcore.AdLoadHelper
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * 启动页：加载开屏广告并倒计时，结束时有可展示的广告则展示，广告关闭后继续；
 * 否则直接进入首页。带 only_show_ad 启动时只展示广告后关闭。
 */
class SplashActivity : BaseActivity<NetViewModel>() {
    private lateinit var adLoadHelper: AdLoadHelper
    private val countDownTimer = CallbackCountDownTimer(3000, 1000)

    override fun setLayoutId(): Int = R.layout.activity_splash

    override fun initView() {
        adLoadHelper = AdLoadHelper(this)
        adLoadHelper.loadFacebookAndGoogleAd(
            AdConfigManager.getAdType(AdCompany.FACEBOOK, AppSetup.TYPE_10),
            AdConfigManager.getAdId(AdCompany.FACEBOOK, AppSetup.TYPE_10),
            fl_ad,
            AdConfigManager.getAdType(AdCompany.GOOGLE, AppSetup.TYPE_10),
            AdConfigManager.getAdId(AdCompany.GOOGLE, AppSetup.TYPE_10),
            fl_ad
        )
    }

    override fun initData() {
        countDownTimer.setListener { remainingTimeMillis, isFinish ->
            tv_count.text = "${(remainingTimeMillis + 999) / 1000}"
            if (isFinish) {
                if (adLoadHelper.showAd(fl_ad)) {
                    // The close listener is registered right after the ad is shown, so navigation
                    // waits for the ad to be dismissed.
                    adLoadHelper.setOnAdCloseListener { goOn() }
                } else {
                    goOn()
                }
            }
        }
        countDownTimer.start()
    }

    private fun goOn() {
        if (!intent.getBooleanExtra("only_show_ad", false)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onDestroy() {
        // Stops the countdown before the ad helper is released, so the finish branch is not
        // reached while the activity is being torn down.
        countDownTimer.cancel()
        adLoadHelper.onDestroy()
        super.onDestroy()
    }
}
