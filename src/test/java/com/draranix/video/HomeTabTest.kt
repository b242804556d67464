/*
 * Tests for the home tab: VideoHomeFragment inside a bare FragmentActivity with a seeded channel
 * cache. Answers come from the ApiStubServer or from a scripted MockWebServer built by fake. Each
 * channel is a child ChannelFragment whose plateListRvAdapter holds plates and videos and pages
 * through load-more. The helpers find channels by the ChannelListInfo in their "data" argument and
 * wait on adapter sizes, because results land on the main looper after network threads finish.
 * row() only reaches laid-out positions, so the asserted positions depend on the w600dp-h700dp
 * screen.
 */
package com.draranix.video

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.CacheUtils
import app.video.detail.ChannelFragment
import app.video.detail.VideoHomeFragment
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.draranix.video.bean.ChannelListInfo
import com.draranix.video.ui.activity.VideoDetailActivity
import com.draranix.video.ui.view.MultiStatusView
import com.flyco.tablayout.SlidingTabLayout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Home tab: channel tabs, plates, paged channel videos, filters, opening a video. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h700dp")
class HomeTabTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes the cache before the fragment is added. commitNow then creates its view at once, so
     * the fragment reads the seeded cache on its first load.
     */
    fun home(cache: String = "") = VideoHomeFragment.newInstance().also {
        CacheUtils.put(app, "home_data", "home_data", cache)
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    fun titles(h: Fragment) = h.requireView().findViewById<SlidingTabLayout>(R.id.mCustomSlidingTabLayout)
        .let { t -> (0 until t.tabCount).map { t.getTitleView(it).text.toString() } }

    /**
     * Every child channel fragment carries its ChannelListInfo as the "data" parcelable, which is
     * how tests match a fragment to a tab title.
     */
    fun name(f: Fragment) = f.requireArguments().getParcelable<ChannelListInfo>("data")!!.channelName

    /**
     * Takes the first child with that channel name, and throws if no child has it.
     */
    fun channel(h: Fragment, name: String) =
        h.childFragmentManager.fragments.first { name(it) == name } as ChannelFragment

    /**
     * The RecyclerView is searched inside mMultiStatusView, because filter rows also contain views
     * with the id mRecyclerView.
     */
    fun list(c: Fragment) = c.requireView().findViewById<View>(R.id.mMultiStatusView).findViewById<RecyclerView>(R.id.mRecyclerView)

    /**
     * The !! fails the test when the position is not laid out.
     */
    fun row(rv: RecyclerView, pos: Int) = rv.findViewHolderForAdapterPosition(pos)!!.itemView

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Uses the ApiStubServer, waits for its four channels, then waits for the chosen channel's
     * first page.
     */
    fun openChannel(name: String): ChannelFragment {
        startApiServer()
        val h = home()
        waitUntil { titles(h).size == 4 }
        return channel(h, name).also { c -> waitUntil { size(c) > 0 } }
    }

    fun scrollToEnd(c: ChannelFragment, size: Int) {
        // Scrolling to the last adapter item triggers load-more. The test then waits for the data
        // list to reach the expected size.
        list(c).scrollToPosition(c.plateListRvAdapter.itemCount - 1)
        waitUntil { size(c) == size }
    }

    /**
     * Counts adapter data only, not the load-more footer, so it equals the number of plates and
     * videos received.
     */
    fun size(c: ChannelFragment) = c.plateListRvAdapter.data.size

    fun rows(c: Fragment) = c.requireView().findViewById<ViewGroup>(R.id.ll_container)

    fun status(c: ChannelFragment) = c.plateListRvAdapter.loadMoreModule.loadMoreStatus

    /** Taps choice [pos] of filter row [row]; waits for [size] videos. */
    fun choose(c: ChannelFragment, row: Int, pos: Int, size: Int): RecyclerView {
        // Each filter row holds its own RecyclerView of choices.
        val choices = rows(c).getChildAt(row).findViewById<RecyclerView>(R.id.mRecyclerView)
        row(choices, pos).performClick()
        // Also waits for position 0 to be laid out, so later row() calls on the reloaded list do
        // not hit a null holder.
        waitUntil { size(c) == size && list(c).findViewHolderForAdapterPosition(0) != null }
        return choices
    }

    /**
     * Answers each request from the first pair whose key appears in the path. A queue drops its
     * head while more than one answer remains, then repeats the last one, so ("a", "b") answers a,
     * b, b and so on. It also points the app at this server.
     */
    fun fake(vararg answers: Pair<String, MutableList<String>>) = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(r: RecordedRequest): MockResponse {
                val q = answers.first { r.path.contains(it.first) }.second
                return MockResponse().setBody(if (q.size > 1) q.removeAt(0) else q[0])
            }
        }
        start()
        System.setProperty("api.base.url", url("/").toString())
    }

    /**
     * A failing answer. Its msg "down" is what the app shows as a toast.
     */
    private val fail = """{"code":0,"msg":"down"}"""
    private val kids = """{"code":1,"data":[{"channelId":4,"channelName":"Kids"}]}"""
    /**
     * One full page of ten videos, v1 to v10.
     */
    private val ten = """{"code":1,"data":{"videoList":[${(1..10).joinToString { """{"videoId":"v$it"}""" }}]}}"""

    /**
     * The cached "Old" channel is replaced by the four network channels. One child fragment exists
     * per tab, and the new list is written back into the cache.
     */
    @Test
    fun networkChannelsReplaceCacheOnePageEachAndAreCached() {
        startApiServer()
        val h = home("""[{"channelId":9,"channelName":"Old"}]""")
        waitUntil { titles(h).size == 4 }
        assertEquals(listOf("Featured", "Movies", "Series", "Kids"), titles(h))
        assertEquals(titles(h).toSet(), h.childFragmentManager.fragments.map { name(it) }.toSet())
        assertTrue((CacheUtils.get(app, "home_data", "home_data", "") as String).contains("\"Kids\""))
    }

    /**
     * The answers are used in order: the cached home gets the first failure, the fresh home gets
     * the second, and its retry gets kids. With a cache, the failure only toasts "down" and keeps
     * the cached tabs, where a missing name shows as "". Without a cache, the error view appears,
     * and tapping it reloads.
     */
    @Test
    fun failedChannelListKeepsCacheElseShowsErrorThatRetries() {
        fake("channel/list" to mutableListOf("""{"code":0,"msg":"down","data":[]}""", fail, kids), "video/query" to mutableListOf(ten))
        val cached = home("""[{"channelId":8},{"channelId":9,"channelName":"Old"}]""")
        waitUntil { ShadowToast.shownToastCount() == 1 }
        assertEquals("down", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("", "Old"), titles(cached))
        assertEquals(View.GONE, (cached.view as MultiStatusView).errorView!!.visibility)
        val fresh = home()
        val error = (fresh.view as MultiStatusView).errorView!!
        waitUntil { error.visibility == View.VISIBLE }
        error.performClick()
        waitUntil { titles(fresh) == listOf("Kids") }
    }

    @Test
    fun plateChannelListsTitleRowsAndLabelledVideos() {
        val rv = list(openChannel("Featured"))
        val lookup = (rv.layoutManager as GridLayoutManager).spanSizeLookup
        // A span of 3 is a full-width row, such as a plate title or ranked row, and a span of 1 is
        // one of three grid cells.
        assertEquals(listOf(3, 1, 1, 1, 3, 1, 1, 1, 3, 3), (0..9).map { lookup.getSpanSize(it) })
        assertEquals("Top Picks", text(row(rv, 0), R.id.tv_title))
        assertEquals(listOf("Iron Harbor", "8.1", "A dock worker takes on a smuggling ring."),
            listOf(R.id.tv_title, R.id.tv_score, R.id.tv_desc).map { text(row(rv, 1), it) })
        // Only checks that computing offsets for a row after a full data reset does not throw.
        val refreshed = row(rv, 1).also { rv.adapter!!.notifyDataSetChanged() }
        rv.getItemDecorationAt(0).getItemOffsets(Rect(), refreshed, rv, RecyclerView.State())
    }

    /**
     * In the second layout, positions 5 to 7 are grid cells with top-1 to top-3 badges and hidden
     * scores, and 8 to 9 are ranked rows numbered 4 and 5.
     */
    @Test
    fun layoutTwoPlateShowsThreeBadgedCellsThenRankedRows() {
        val rv = list(openChannel("Featured"))
        assertEquals(listOf(R.drawable.icon_top_1, R.drawable.icon_top_2, R.drawable.icon_top_3), (5..7).map {
            assertEquals(View.GONE, row(rv, it).findViewById<View>(R.id.tv_score).visibility)
            shadowOf(row(rv, it).findViewById<ImageView>(R.id.iv_top).drawable).createdFromResId
        })
        assertEquals(listOf("Seoul Nights", "4", "Robot Pals", "5"),
            (8..9).flatMap { listOf(text(row(rv, it), R.id.tv_title), text(row(rv, it), R.id.tv_num)) })
    }

    /**
     * The first page has 10 videos and leaves load-more Complete. Scrolling gets 3 more, and this
     * short page sets End.
     */
    @Test
    fun channelVideosPageUntilAShortPage() {
        val c = openChannel("Movies")
        assertEquals(10, size(c))
        assertEquals(LoadMoreStatus.Complete, status(c))
        scrollToEnd(c, 13)
        assertEquals(LoadMoreStatus.End, status(c))
    }

    /**
     * The first page fails with an error view and a toast, and tapping the error loads ten.
     * Scrolling to position 10 asks for the next page, whose failure only sets load-more to Fail
     * without a second toast.
     */
    @Test
    fun failedFirstPageShowsErrorAndToastLaterPageLoadMoreFail() {
        fake("channel/list" to mutableListOf(kids), "video/query" to mutableListOf(fail, ten, fail))
        val h = home()
        waitUntil { titles(h).size == 1 }
        val c = channel(h, "Kids")
        val error = c.requireView().findViewById<View>(R.id.tv_error_msg)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals("down", ShadowToast.getTextOfLatestToast())
        error.performClick()
        waitUntil { size(c) == 10 }
        list(c).scrollToPosition(10)
        waitUntil { status(c) == LoadMoreStatus.Fail }
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /**
     * The four filter rows start with "All". Choosing Category choice 1 highlights it in
     * tab_selected and reloads to these four videos.
     */
    @Test
    fun filterRowsStartWithAllAndChoiceReloads() {
        val c = openChannel("Movies")
        assertEquals(listOf("Language", "Year", "Region", "Category"), (0..3).map { text(rows(c).getChildAt(it), R.id.tv_tab) })
        val choices = choose(c, 3, 1, 4)
        assertEquals("All", text(row(choices, 0), R.id.tv_name))
        assertEquals(app.getColor(R.color.tab_selected), (row(choices, 1) as TextView).currentTextColor)
        assertEquals(listOf("m201", "m205", "m209", "m213"), c.plateListRvAdapter.data.map { (it as ChannelListInfo.Video).videoId })
    }

    /**
     * After paging to 13, choosing a filter restarts from page one: 3 results end paging. Going
     * back to "All" brings a full first page of 10 and Complete again.
     */
    @Test
    fun filterChangeRestartsAtPageOneAndAllClears() {
        val c = openChannel("Movies")
        scrollToEnd(c, 13)
        choose(c, 0, 2, 3)
        assertEquals(LoadMoreStatus.End, status(c))
        choose(c, 0, 0, 10)
        assertEquals(LoadMoreStatus.Complete, status(c))
    }

    /**
     * Row 8 in Featured is a video row whose tap opens VideoDetailActivity with its id.
     */
    @Test
    fun tappingAVideoOpensItsDetail() {
        val c = openChannel("Featured")
        row(list(c), 8).performClick()
        val next = shadowOf(c.requireActivity()).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, next.component!!.className)
        assertEquals("s303", next.getStringExtra("videoId"))
    }
}
