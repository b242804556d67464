/*
 * Robolectric tests for ad lookup, splash ads, ads on returning to the app, the first app config,
 * back-to-exit and permission requests. Time passes only when the paused main looper is idled, so
 * each wait is an explicit idle(ms) or a single looper task. Several tests share process-wide
 * singletons: RandomHelper's resumed set, App.latestNotice, the debug flag and the background
 * interval. Before and After reset these so the tests can run in any order. Ad outcomes are read
 * back from FirebaseAnalytics log lines.
 */
package com.draranix.video

import android.app.Activity
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.ads.AdConfigManager
import app.ads.AdConfigManager.getAdId
import app.ads.AdConfigManager.getAdType
import app.ads.AdConfigManager.setAdConfigData
import app.ads.AdConfigManager.AdCompany.FACEBOOK
import app.ads.AdConfigManager.AdCompany.GOOGLE
import app.ads.BackgroundAdManager
import app.ads.random.RandomHelper
import app.permission.PermissionHelper
import com.draranix.video.ui.activity.MainActivity
import com.draranix.video.ui.activity.SplashActivity
import com.draranix.video.ui.activity.VideoDetailActivity
import com.mibenia.adcore.AdLoadHelper
import com.mibenia.adcore.AdLoadHelper.AdType.*
import com.mibenia.adcore.bean.AdConfigData
import com.mibenia.adcore.bean.AdConfigData.AdConfigDetail
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Issue 6. app.ads is instrumented: BackgroundAdManager's System.currentTimeMillis follows the looper clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.ads"])
class AdsAndConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private fun idle(ms: Long) = looper.idleFor(Duration.ofMillis(ms))
    /**
     * Matches a substring against every message under the FirebaseAnalytics tag, so a short key
     * such as "p20" matches any ad id that contains it.
     */
    private fun logged(s: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").any { s in it.msg }
    /**
     * Pairs each placement code with a configured adType. The mapping test below shows that types
     * 1, 2 and 3 become native, interstitial and banner, while 4 and 9 become NONE.
     */
    private val types = listOf("P30" to 1, "P10" to 2, "P20" to 2, "P40" to 3, "P50" to 4, "P60" to 9)
    /**
     * Each id is the prefix plus the code, so ads("g") gives P10 the id "gP10" with type 2.
     */
    private fun ads(c: String) = types.map { (p, t) -> AdConfigDetail(p, c + p, t) }.toMutableList()
    private fun started(a: ActivityController<*>) = shadowOf(a.get()).nextStartedActivity
    private fun assertOpens(c: Class<*>, i: Intent) = assertEquals(c.name, i.component!!.className)
    /**
     * Keeps the activity stopped for ms of looper time, then brings it back, which is the path
     * BackgroundAdManager watches.
     */
    private fun away(a: ActivityController<*>, ms: Long) { a.pause().stop(); idle(ms); a.restart().resume() }
    /**
     * Reads a private field by reflection. Passing a Kotlin object such as RandomHelper works
     * because the object is itself the instance.
     */
    private fun field(c: Any, n: String) = c.javaClass.getDeclaredField(n).apply { isAccessible = true }.get(c)

    /**
     * Clears RandomHelper's private set of resumed entries, which otherwise carries over from
     * earlier tests in the same process.
     */
    @Before fun clean() {
        (field(RandomHelper, "resumed") as MutableSet<*>).clear()
        App.latestNotice = null
    }

    /**
     * Restores the 15000 ms interval that the config test expects as the value saved from the
     * server.
     */
    @After fun reset() { AdConfigManager.setDebug(false); BackgroundAdManager.setIntervalMillis(15000) }

    /**
     * Both networks are configured. The Facebook P10 interstitial fails and Google's gP10 is
     * shown, but the splash screen only finishes and opens MainActivity after the remaining looper
     * tasks run.
     */
    @Test fun splashShowsReadyAdThenGoesOn() {
        setAdConfigData(AdConfigData(ads("g"), ads("f")))
        val splash = buildActivity(SplashActivity::class.java).setup().get()
        // Runs one task at a time, for at most 999 tasks, so the test stops just after the show
        // and can check that the splash screen has not finished yet.
        repeat(999) { if (!logged("ad_google_interstitial_show")) looper.runOneTask() }
        assertTrue(logged("ad_facebook_interstitial_failed ad_id=fP10") && logged("show ad_id=gP10"))
        assertFalse(splash.isFinishing)
        looper.idle()
        assertTrue(splash.isFinishing)
        assertOpens(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
    }

    /**
     * With only_show_ad set and no ad config, the splash screen finishes within 3 s of looper time
     * and starts nothing.
     */
    @Test fun splashOnlyForAdFinishesAtOnceWithoutAd() {
        val i = Intent(app, SplashActivity::class.java).putExtra("only_show_ad", true)
        val splash = buildActivity(SplashActivity::class.java, i).setup()
        idle(3000)
        assertTrue(splash.get().isFinishing)
        assertNull(started(splash))
    }

    /**
     * The first server config shows its notice, saves the ad lists and loads P20 after the
     * Facebook id fails. It also replaces the interval of 1 set here with the configured 15000.
     */
    @Test fun firstAppConfigKeepsNoticeSavesAdsReloadsP20() {
        val server = startApiServer()
        BackgroundAdManager.setIntervalMillis(1)
        buildActivity(MainActivity::class.java).setup()
        waitUntil { App.latestNotice != null }
        idle(1000)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Welcome: New videos are added every week.", shadowOf(dialog).run { "$title: $message" })
        // Index 1 of the admob list is the P20 entry, read back through loadConfig from the saved
        // config.
        assertEquals("stub-admob-p20", AdConfigManager.loadConfig(app)!!.admob!![1].adId)
        assertEquals(15000, field(BackgroundAdManager, "intervalMillis"))
        assertTrue(logged("failed ad_id=stub-fb-p20") && logged("loaded ad_id=stub-admob-p20"))
        server.shutdown()
        App.latestNotice = null
        // The server is already shut down and the notice cleared, so this title can only come from
        // what the first run kept.
        buildActivity(MainActivity::class.java).create()
        assertEquals("Welcome", App.latestNotice!!.title)
    }

    /**
     * A config already set, even an empty one, is overwritten by the server's ad ids, yet no P20
     * load is logged.
     */
    @Test fun laterAdConfigSavedWithoutReinit() {
        val server = startApiServer()
        setAdConfigData(AdConfigData())
        buildActivity(MainActivity::class.java).setup()
        waitUntil { App.latestNotice != null }
        idle(1000)
        assertEquals("stub-admob-p20", getAdId(GOOGLE, "P20"))
        assertFalse(logged("p20"))
        server.shutdown()
    }

    /**
     * After 2.1 s of real time, the second press counts as a first press again: it shows one more
     * toast and does not finish. Only the third press, right after it, finishes the activity.
     */
    @Test fun backExitsOnlyOnSecondPressWithinTwoSeconds() {
        val main = buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertEquals(main.getString(R.string.double_click_out), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(1, ShadowToast.shownToastCount())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /**
     * Going to the background with TRIM_MEMORY_UI_HIDDEN and staying away 15001 ms, just past the
     * 15000 ms interval, makes the resume start SplashActivity in ad-only mode.
     */
    @Test fun returnAfterIntervalOpensSplashForAd() {
        val server = startApiServer()
        val main = buildActivity(MainActivity::class.java).setup()
        waitUntil { App.latestNotice != null }
        main.pause().stop()
        app.onTrimMemory(TRIM_MEMORY_UI_HIDDEN)
        idle(15001)
        main.restart().resume()
        val next = started(main)
        assertOpens(SplashActivity::class.java, next)
        assertTrue(next.getBooleanExtra("only_show_ad", false))
        server.shutdown()
    }

    /**
     * With a 1000 ms interval, being away exactly 1000 ms is not enough. Time spent in another
     * activity of the app does not count, while 1001 ms outside the app opens the splash screen.
     * Leaving and returning to that splash screen does not start another one.
     */
    @Test fun returnAdNeedsLongerThanIntervalOutsideApp() {
        BackgroundAdManager.setIntervalMillis(1000)
        val a = buildActivity(Activity::class.java).setup()
        away(a, 1000)
        assertNull(started(a))
        // b is created before a stops, so the app always has a started activity while moving
        // between them.
        a.pause(); val b = buildActivity(Activity::class.java).setup(); a.stop()
        idle(1001); b.pause(); a.restart().resume()
        assertNull(started(a))
        away(a, 1001)
        val next = started(a)
        assertOpens(SplashActivity::class.java, next)
        a.pause(); val splash = buildActivity(SplashActivity::class.java, next).setup(); a.stop()
        away(splash, 1001)
        assertNull(started(splash))
    }

    /**
     * Before any config, lookups give "" and NONE. In debug mode, Google native, interstitial and
     * banner ids become AdLoadHelper's test ids, while Google NONE types and all Facebook ids keep
     * their configured values.
     */
    @Test fun adConfigMapsTypesAndGoogleDebugIds() {
        assertEquals("" to NONE, getAdId(GOOGLE, "P10") to getAdType(GOOGLE, "P10"))
        setAdConfigData(AdConfigData(ads("g"), ads("f")))
        AdConfigManager.setDebug(true)
        val pos = types.map { it.first }
        assertEquals(listOf(GOOGLE_NATIVE, GOOGLE_INTERSTITIAL, GOOGLE_INTERSTITIAL, GOOGLE_BANNER, NONE, NONE),
            pos.map { getAdType(GOOGLE, it) })
        assertEquals(listOf(FACEBOOK_NATIVE, FACEBOOK_INTERSTITIAL, FACEBOOK_INTERSTITIAL, FACEBOOK_BANNER, NONE, NONE),
            pos.map { getAdType(FACEBOOK, it) })
        val t = AdLoadHelper.testInterstitialUnitId
        assertEquals(listOf(AdLoadHelper.testNativeUnitId, t, t, AdLoadHelper.testBannerUnitId, "gP50", "gP60"),
            pos.map { getAdId(GOOGLE, it) })
        assertEquals(pos.map { "f$it" }, pos.map { getAdId(FACEBOOK, it) })
    }

    /**
     * With Google only, the ad is ready once the looper idles, and a close listener set after
     * showAd still fires. With Facebook first, showAd is false until Facebook fails and Google
     * loads. After onDestroy, nothing shows, and a banner requested afterwards adds no view and
     * logs no load.
     */
    @Test fun adHelperFallsBackShowsAndReleases() {
        setAdConfigData(AdConfigData(ads("g")))
        val h = AdLoadHelper(app)
        VideoDetailActivity.open(h)
        looper.idle()
        var closed = false
        assertTrue(h.showAd())
        h.setOnAdCloseListener { closed = true }
        looper.idle()
        assertTrue(closed)
        setAdConfigData(AdConfigData(ads("g"), ads("f")))
        ShadowLog.clear()
        val f = AdLoadHelper(app)
        VideoDetailActivity.open(f)
        looper.idle()
        assertFalse(f.showAd())
        idle(1000)
        assertTrue(logged("ad_facebook_interstitial_failed") && logged("ad_google_interstitial_loaded"))
        f.onDestroy()
        assertFalse(f.showAd())
        val box = FrameLayout(app)
        f.loadGoogleBannerAd("gP40", box)
        f.onDestroy()
        idle(1000)
        assertFalse(box.childCount > 0 || logged("ad_google_banner_loaded"))
    }

    /**
     * hasPermission follows the granted set, and request only records the activity and the
     * permission names it is given.
     */
    @Test fun permissionHelperAnswersAndBuildsRequests() {
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        assertEquals(listOf(true, false), listOf("CAMERA", "RECORD_AUDIO").map { PermissionHelper.hasPermission(app, "android.permission.$it") })
        val activity = buildActivity(FragmentActivity::class.java).get()
        val request = PermissionHelper.create(activity).request("a", "b")
        assertSame(activity, request.activity)
        assertEquals(listOf("a", "b"), request.permissions)
    }
}
