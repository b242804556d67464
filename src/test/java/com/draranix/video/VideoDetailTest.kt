/*
 * Tests for the video detail screen: loading a video, its episode tabs, in-page and web playback,
 * history rows and the P20 interstitial. Each open registers six fake m3u8 episodes with
 * ShadowMediaPlayer and starts the activity through VideoDetailActivity.start. build then takes
 * the intent that call recorded. Every built controller is kept so closeAll can tear it down
 * mid-test or in after. Tabs are pages of a ViewPager, with page 0 for m3u8 episodes and page 1
 * for web ones, and rows are tapped by position. History is checked straight through LitePal
 * queries on VideoHisDB.
 */
package com.draranix.video

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ads.AdConfigManager
import app.store.AppStore
import app.video.detail.PlayListFragment
import com.draranix.video.bean.AppConfigInfo
import com.draranix.video.bean.VideoDetailInfo
import com.draranix.video.db.VideoHisDB
import com.draranix.video.ui.activity.*
import com.draranix.video.ui.adapter.VideoEpisodeRvAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mibenia.adcore.AdLoadHelper
import com.mibenia.adcore.bean.AdConfigData
import com.mibenia.adcore.bean.AdConfigData.AdConfigDetail as Ad
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer as Player
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * JUnit creates a new instance for each test, so every test gets its own server and controller
 * list, both released in after().
 */
@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = startApiServer()
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun after() {
        closeAll()
        server.shutdown()
        App.latestNotice = null
        AppStore.UserToken.value = ""
    }

    /**
     * Pausing, stopping and destroying each screen lets the next open build a new one.
     */
    private fun closeAll() = opened.onEach { it.pause().stop().destroy() }.clear()
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun m3u8(i: Int) = "http://localhost/vod/s301/$i.m3u8"
    /**
     * The default intent is the last one started on the application, so build must follow the call
     * that started it. MainActivity is built with null.
     */
    private fun <T : Activity> build(cls: Class<T>, intent: android.content.Intent? = shadowOf(app).nextStartedActivity) =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()

    /**
     * Each episode has a 1000 ms duration and no preparation delay, so a tapped episode plays and
     * completes within a few looper seconds.
     */
    private fun open(id: String): VideoDetailActivity {
        (1..6).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m3u8(it)), ShadowMediaPlayer.MediaInfo(1000, 0)) }
        VideoDetailActivity.start(app, id)
        val a = build(VideoDetailActivity::class.java)
        // Waits for either outcome, so the same helper serves a found video and "zz".
        waitUntil { a.findViewById<View>(R.id.tv_title)!!.isShown || a.findViewById<View>(R.id.tv_error_msg)!!.isShown }
        return a
    }

    /**
     * Each ViewPager page's fragment view is itself the episode RecyclerView.
     */
    private fun list(a: Activity, page: Int) =
        (a.findViewById<ViewPager>(R.id.mViewPager)!!.adapter as PlayListFragment.ChannelPagerAdapter).fragments[page].view as RecyclerView
    /**
     * Advances the looper 50 ms before the tap, then clicks the row. The !! fails the test if the
     * row has no view holder.
     */
    private fun tap(a: Activity, page: Int, pos: Int) {
        idle(50)
        list(a, page).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }
    private fun selected(a: Activity, page: Int = 0) = (list(a, page).adapter as VideoEpisodeRvAdapter).selectedIndex()
    private fun state(a: Activity) = a.findViewById<Player>(R.id.detail_player)!!.currentState
    /**
     * Returns every history row for s301 regardless of token, so tests can count rows per token.
     */
    private fun rows() = LitePal.where("videoId = ?", "s301").find(VideoHisDB::class.java)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /**
     * Opening posts the video id on "video_detail_activity_into" and shows the title. It also
     * builds one tab per play list: M3U8 with 6 items and Web with 2. setupTabs then drops the
     * list with no items and titles the unnamed list "". An unknown id shows "video not found".
     */
    @Test
    fun openShowsTitleAndEpisodeTabsOrTheFailure() {
        var into: Any? = null
        LiveEventBus.get<Any>("video_detail_activity_into").observeForever { into = it }
        val a = open("s301")
        val tabs = a.findViewById<SlidingTabLayout>(R.id.mCustomSlidingTabLayout)!!
        assertEquals(listOf("Harbor Lights", "s301"), listOf(text(a, R.id.tv_title), into))
        assertEquals(listOf("M3U8", "Web"), (0..1).map { tabs.getTitleView(it).text.toString() })
        assertEquals(listOf(6, 2), (0..1).map { list(a, it).adapter!!.itemCount })
        (a.supportFragmentManager.findFragmentById(R.id.fl_play_list) as PlayListFragment).setupTabs(VideoDetailInfo(playInfo =
            mutableListOf(VideoDetailInfo.PlayInfo("No items"), VideoDetailInfo.PlayInfo(items = mutableListOf(VideoDetailInfo.DataX())))))
        assertEquals(listOf(""), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        assertEquals("video not found", text(open("zz"), R.id.tv_error_msg))
    }

    /**
     * Ninety "into" events are posted, one looper pass each. The count of closed ads must fall
     * between 10 and 50, a wide range around one in three, because the choice is random.
     */
    @Test
    fun mainShowsInterstitialForAboutOneDetailInThree() {
        val main = build(MainActivity::class.java, null)
        var shown = 0
        // The interstitial helper is a private field, so its close listener is attached through
        // reflection.
        MainActivity::class.java.getDeclaredField("adLoadHelper2VideoInto").run { isAccessible = true; get(main) as AdLoadHelper }
            .setOnAdCloseListener { shown++ }
        waitUntil { AdConfigManager.getAdConfigData() != null }
        idle(1000)
        repeat(90) { LiveEventBus.get<Any>("video_detail_activity_into").post("s301"); idle() }
        assertTrue("$shown", shown in 10..50)
    }

    /**
     * With a Facebook id, Facebook is tried first and fails, so showAd is false until Google
     * loads, after 1000 ms. With an empty Facebook id, the Google ad is ready right after the
     * first idle. The log is not cleared between rounds, so in round two the Facebook failure
     * check is met by round one's entry.
     */
    @Test
    fun openLoadsP20FromFacebookThenGoogle() {
        val google = mutableListOf(Ad("P30", "g30", 2), Ad("P20", "g20", 2))
        for (facebook in listOf("fb20", "")) {
            AdConfigManager.setAdConfigData(AdConfigData(google, mutableListOf(Ad("P20", facebook, 2))))
            val helper = AdLoadHelper(app)
            VideoDetailActivity.open(helper)
            idle()
            if (facebook.isNotEmpty()) assertFalse(helper.showAd()).also { idle(1000) }
            assertTrue(helper.showAd())
            val logs = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
            assertEquals("ad_google_interstitial_show ad_id=g20", logs.last())
            assertTrue(logs.any { it.startsWith("ad_facebook_interstitial_failed") && "ad_id=fb20" in it })
        }
    }

    /**
     * Nothing plays on open. Tapping episode index 2 plays it in the page without starting an
     * activity, and saves one history row with the third url, the title and the cover.
     */
    @Test
    fun tappedM3u8EpisodePlaysInPageAndIsSaved() {
        val a = open("s301")
        assertEquals(listOf(0, Player.CURRENT_STATE_NORMAL), listOf(selected(a), state(a)))
        tap(a, 0, 2)
        idle()
        assertEquals(listOf(2, Player.CURRENT_STATE_PLAYING, null), listOf(selected(a), state(a), shadowOf(app).nextStartedActivity))
        assertEquals(listOf(m3u8(3), "Harbor Lights", "http://localhost/img/s301.jpg"), rows().single().run { listOf(videoUrl, title, cover) })
    }

    /**
     * A Web row opens VideoWebActivity with its page url. While a notice is held, the next Web tap
     * shows the notice instead of opening anything, yet still selects row 1.
     */
    @Test
    fun otherEpisodesOpenWebPlayerOrNoticeWhileHeld() {
        val a = open("s301")
        tap(a, 1, 0)
        val web = shadowOf(app).nextStartedActivity
        assertEquals(listOf(VideoWebActivity::class.java.name, "http://localhost/play/s301-1.html"), listOf(web.component!!.className, web.getStringExtra("url")))
        App.latestNotice = AppConfigInfo.Notice("Notice")
        tap(a, 1, 1)
        assertEquals(listOf(null, "Notice", 1), listOf(shadowOf(app).nextStartedActivity, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title, selected(a, 1)))
    }

    /**
     * The last tapped url, the fourth episode, is stored in the single history row. Every later
     * open selects index 3 again.
     */
    @Test
    fun reopeningSelectsTheSavedEpisode() {
        tap(open("s301"), 0, 3)
        repeat(2) {
            closeAll()
            assertEquals(3, selected(open("s301")))
        }
        assertEquals(m3u8(4), rows().single().videoUrl)
    }

    /**
     * Taps under the same token update the one row in place, with a newer updateTime. Setting
     * token u1 makes the next tap add a second row, so the earlier row keeps m3u8(5).
     */
    @Test
    fun oneHistoryRowPerVideoAndTokenUpdatedInPlace() {
        val a = open("s301")
        tap(a, 0, 1)
        val t = System.currentTimeMillis()
        tap(a, 0, 4)
        assertTrue(rows().single().updateTime >= t)
        AppStore.UserToken.value = "u1"
        tap(a, 0, 0)
        assertEquals(listOf("" to m3u8(5), "u1" to m3u8(1)), rows().map { it.userToken to it.videoUrl })
    }

    /**
     * Each episode lasts 1000 ms, so 1500 ms after tapping index 4, playback has moved to index 5
     * and saved m3u8(6). Index 5 is the last, so it stays selected and reaches AUTO_COMPLETE.
     */
    @Test
    fun completedEpisodeMovesToNextUntilTheLast() {
        val a = open("s301")
        tap(a, 0, 4)
        idle(1500)
        assertEquals(listOf(5, 0, Player.CURRENT_STATE_PLAYING, m3u8(6), null),
            listOf(selected(a), selected(a, 1), state(a), rows().single().videoUrl, shadowOf(app).nextStartedActivity))
        idle(1500)
        assertEquals(listOf(5, Player.CURRENT_STATE_AUTO_COMPLETE), listOf(selected(a), state(a)))
    }

    /**
     * The page url is loaded and used as the first title, until the page reports its own title.
     * The bar hides at 100. Back goes back while the WebView has history, and otherwise finishes.
     * A custom view fills mFrameLayout and hides the WebView. A title passed to start is kept over
     * the page's title.
     */
    @Test
    fun webPlayerShowsTitleProgressGoesBackAndFullScreen() {
        tap(open("s301"), 1, 0)
        val a = build(VideoWebActivity::class.java)
        val url = "http://localhost/play/s301-1.html"
        val w = a.findViewById<WebView>(R.id.mWebView)!!
        val view = shadowOf(w)
        val bar = a.findViewById<ProgressBar>(R.id.web_progress)!!
        val chrome = view.webChromeClient
        assertEquals(listOf(url, url), listOf(view.lastLoadedUrl, text(a, R.id.tv_title)))
        chrome.onReceivedTitle(null, "Page")
        chrome.onProgressChanged(null, 40)
        assertEquals(listOf("Page", 40, View.VISIBLE), listOf(text(a, R.id.tv_title), bar.progress, bar.visibility))
        chrome.onProgressChanged(null, 100)
        assertEquals(View.GONE, bar.visibility)
        view.setCanGoBack(true)
        a.onBackPressed()
        assertEquals(listOf(1, false), listOf(view.goBackInvocations, a.isFinishing))
        val full = View(a)
        chrome.onShowCustomView(full, WebChromeClient.CustomViewCallback {})
        assertEquals(listOf(a.findViewById<View>(R.id.mFrameLayout), View.GONE), listOf(full.parent, w.visibility))
        view.setCanGoBack(false)
        a.onBackPressed()
        assertTrue(a.isFinishing)
        VideoWebActivity.start(a, url, "Show")
        val named = build(VideoWebActivity::class.java)
        shadowOf(named.findViewById<WebView>(R.id.mWebView)).webChromeClient.onReceivedTitle(null, "Page")
        assertEquals("Show", text(named, R.id.tv_title))
    }
}
