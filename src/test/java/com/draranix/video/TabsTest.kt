/*
 * Tests for the TV, Search and History tabs reached through MainActivity's bottom navigation, and
 * for TvVideoActivity playback. Tabs are picked by child index, from 0 (Home) to 3 (History),
 * followed by a looper idle. Fragments are found by type in the activity's fragment manager.
 * History rows are saved straight to VideoHisDB, and switching tabs away and back reloads them.
 * After clears the server, the held notice and the user token, which live in process-wide state.
 */
package com.draranix.video

import apistub.ApiStubServer
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdConfigManager
import app.store.AppStore
import app.video.detail.HistoryFragment
import app.video.detail.TvFragment
import com.draranix.video.bean.AppConfigInfo
import com.draranix.video.bean.ChannelListInfo
import com.draranix.video.db.VideoHisDB
import com.draranix.video.ui.activity.MainActivity
import com.draranix.video.ui.activity.TvVideoActivity
import com.draranix.video.ui.adapter.PlateListRvAdapter
import com.draranix.video.ui.fragment.SearchFragment
import com.draranix.video.ui.fragment.TvListFragment
import com.draranix.video.ui.view.MultiStatusView
import com.draranix.video.ui.view.TvVideoView
import com.flyco.tablayout.SlidingTabLayout
import com.mibenia.adcore.bean.AdConfigData
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer.CURRENT_STATE_NORMAL
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer.CURRENT_STATE_PLAYING
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The TV, Search and History tabs of MainActivity, and watching a TV channel. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private var server: ApiStubServer? = null

    @After
    fun reset() {
        server?.shutdown()
        App.latestNotice = null
        AppStore.UserToken.value = ""
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a fresh MainActivity and clicks the bottom-navigation child at that index.
     */
    private fun main(tab: Int) = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { showTab(it, tab) }

    private fun showTab(main: MainActivity, tab: Int) =
        main.findViewById<ViewGroup>(R.id.mBottomNavigationView).getChildAt(tab).performClick().also { idle() }

    private inline fun <reified F : Fragment> MainActivity.page(): F = supportFragmentManager.fragments.filterIsInstance<F>().first()

    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)

    private fun RecyclerView.click(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun Fragment.msv() = requireView().findViewById<MultiStatusView>(R.id.mMultiStatusView)

    /**
     * Saves one history row directly, so tests control its token and updateTime.
     */
    private fun his(id: String, token: String, time: Long) =
        VideoHisDB().apply { videoId = id; userToken = token; updateTime = time }.save()

    /**
     * Reduces the next started intent to its short class name plus extras, for comparing with one
     * string.
     */
    private fun started(main: MainActivity) = shadowOf(main).nextStartedActivity.let { "${it.component!!.shortClassName} ${it.extras}" }

    /**
     * Only rows whose token matches the current one are listed, newest updateTime first: k402
     * (200), then m201 (100). The u2 row is left out.
     */
    @Test
    fun historyTabListsTokenRowsNewestFirstReloadsAndOpensDetail() {
        AppStore.UserToken.value = "u1"
        val main = main(3)
        val history = main.page<HistoryFragment>()
        assertEquals(View.VISIBLE, history.msv().emptyView.visibility)
        his("m201", "u1", 100); his("s301", "u2", 300); his("k402", "u1", 200)
        // Leaving the tab and coming back reloads the list from the database.
        showTab(main, 0); showTab(main, 3)
        assertEquals(listOf("k402", "m201"), history.adapter.data.map { (it as VideoHisDB).videoId })
        history.list().click(1)
        assertEquals(".ui.activity.VideoDetailActivity Bundle[{videoId=m201}]", started(main))
    }

    /**
     * View type 20 is a footer after every fifth row. Ten rows give 12 items, two more rows give
     * 14, and tapping the footer at position 5 starts nothing.
     */
    @Test
    fun historyFooterFollowsEveryFifthRowAndDoesNothing() {
        repeat(10) { his("m20$it", "", it.toLong()) }
        val main = main(3)
        val a = main.page<HistoryFragment>().adapter
        val rows = { a.data.indices.joinToString("") { if (a.getItemViewType(it) == 20) "f" else "r" } }
        assertEquals("rrrrrfrrrrrf", rows())
        his("k401", "", 50); his("k402", "", 51)
        showTab(main, 0); showTab(main, 3)
        assertEquals("rrrrrfrrrrrfrr", rows())
        main.page<HistoryFragment>().list().click(5)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /**
     * The server's three TV categories become tabs, and the channel at position 1 of the first
     * list starts TvVideoActivity with its stream url.
     */
    @Test
    fun tvTabShowsCategoriesAndChannelsAndTapStartsChannel() {
        server = startApiServer()
        val main = main(1)
        val tv = main.page<TvFragment>()
        val tabs = tv.requireView().findViewById<SlidingTabLayout>(R.id.mCustomSlidingTabLayout)
        waitUntil { tabs.tabCount == 3 }
        assertEquals(listOf("News", "Sports", "Music"), (0 until 3).map { tabs.getTitleView(it).text.toString() })
        val channels = tv.childFragmentManager.fragments.filterIsInstance<TvListFragment>().first().list()
        assertEquals("City News", (channels.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text)
        channels.click(1)
        assertEquals(".ui.activity.TvVideoActivity Bundle[{url=http://localhost/live/news2.m3u8}]", started(main))
    }

    /**
     * While the body is empty, the server answers 500 and the error view shows. After setting
     * "[]", the retry gets a 200 with an empty list and shows the empty view.
     */
    @Test
    fun tvTabShowsErrorThenRetriesToEmpty() {
        var tvBody = ""
        val mock = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(r: RecordedRequest) = MockResponse().setResponseCode(if (tvBody == "") 500 else 200).setBody(tvBody)
            }
        }
        System.setProperty("api.base.url", mock.url("/").toString())
        val tv = main(1).page<TvFragment>()
        waitUntil { tv.msv().errorView!!.visibility == View.VISIBLE }
        tvBody = "[]"
        tv.msv().errorView!!.findViewById<View>(R.id.tv_error_msg).performClick()
        waitUntil { tv.msv().emptyView.visibility == View.VISIBLE }
        mock.shutdown()
    }

    private fun watch(url: String) = Robolectric.buildActivity(TvVideoActivity::class.java,
        Intent().putExtra("url", url)).setup().get()

    /**
     * The media info gives a 600000 ms stream with a 10 ms preparation delay, so 50 ms of looper
     * time is enough to reach PLAYING. The first back press returns the player from full screen to
     * its own parent; only the second press leaves.
     */
    @Test
    fun watchTvPlaysAndBackLeavesFullScreenFirstThenLeaves() {
        val url = "http://localhost/live/news1.m3u8"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 10))
        val tv = watch(url)
        val player = tv.findViewById<TvVideoView>(R.id.player)
        val home = player.parent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)
        player.fullscreenButton.performClick()
        assertNotSame(home, player.parent)
        tv.onBackPressed()
        assertSame(home, player.parent)
        assertFalse(tv.isFinishing)
        tv.onBackPressed()
        assertTrue(tv.isFinishing)
    }

    /**
     * While a notice is held, opening the channel shows the notice dialog and leaves the player in
     * its normal state. With the saved P30 entry, back does not finish at once; the activity only
     * finishes after the looper runs.
     */
    @Test
    fun watchTvShowsHeldNoticeInsteadAndBackShowsP30AdBeforeLeaving() {
        App.latestNotice = AppConfigInfo.Notice("Note", "Body")
        val detail = AdConfigData.AdConfigDetail("P30", "ad-p30", 2)
        AdConfigManager.saveConfig(RuntimeEnvironment.getApplication(), AdConfigData(admob = mutableListOf(detail)))
        val tv = watch("http://localhost/live/news1.m3u8")
        idle()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(CURRENT_STATE_NORMAL, tv.findViewById<TvVideoView>(R.id.player).currentState)
        tv.onBackPressed()
        assertFalse(tv.isFinishing)
        idle()
        assertTrue(tv.isFinishing)
    }

    /**
     * The server returns five hot keywords. Tapping the second runs a search that lists three
     * videos, and tapping the first result opens its detail.
     */
    @Test
    fun searchTabListsHotKeywordsQueriesAndOpensResult() {
        server = startApiServer()
        val main = main(2)
        val search = main.page<SearchFragment>()
        val keywords = search.requireView().findViewById<ViewGroup>(R.id.ll_keywords)
        waitUntil { keywords.childCount == 5 }
        keywords.getChildAt(1).performClick()
        waitUntil { search.list().adapter!!.itemCount > 0 }
        idle()
        val found = (search.list().adapter as PlateListRvAdapter).data.map { (it as ChannelListInfo.Video).videoId }
        assertEquals(listOf("m205", "s303", "s309"), found)
        search.list().click(0)
        assertEquals(".ui.activity.VideoDetailActivity Bundle[{videoId=m205}]", started(main))
    }

    /**
     * A keyword of only spaces shows no loading view. The test then reads every request the server
     * recorded, until a 500 ms wait gets none, and finds no keywords field.
     */
    @Test
    fun searchWithEmptyKeywordStartsNoQuery() {
        server = startApiServer()
        val search = main(2).page<SearchFragment>()
        search.requireView().findViewById<EditText>(R.id.et_search).apply { setText("  ") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNotEquals(View.VISIBLE, search.msv().loadingView.visibility)
        val bodies = generateSequence { server!!.server().takeRequest(500, TimeUnit.MILLISECONDS) }.map { it.body.readUtf8() }
        assertTrue(bodies.none { "keywords=" in it })
    }
}
