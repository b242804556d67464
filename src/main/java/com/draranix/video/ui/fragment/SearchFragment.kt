/*
 * Search screen that shows hot keywords as tappable labels and searches videos by a typed or
 * tapped keyword, in pages shown in a three-column grid. A search stores the trimmed keyword,
 * resets the PageLoader to page 1 and shows loading. Each page request reads page and pageSize
 * from the loader and reports back through loadSuccess or loadFailed. The adapter's load-more
 * trigger asks for the next page with the same keyword.
 */
package com.draranix.video.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.base.BaseFragment
import app.ui.paging.LoadMoreView
import app.ui.paging.PageLoader
import com.draranix.video.R
import com.draranix.video.bean.ChannelListInfo
import com.draranix.video.net.Resource
import com.draranix.video.ui.activity.VideoDetailActivity
import com.draranix.video.ui.adapter.PlateListRvAdapter
import kotlinx.android.synthetic.main.fragment_search.*

/** 搜索：热门关键词，按关键词分页查询视频。 */
class SearchFragment : BaseFragment() {
    private val pageLoader = PageLoader()
    private lateinit var adapter: PlateListRvAdapter
    // The last submitted keyword, reused by every later load-more request until the next search.
    private var keywords: String? = null

    companion object {
        fun newInstance(): SearchFragment = SearchFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_search

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = PlateListRvAdapter(ArrayList())
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.adapter = adapter
        // Installs the shared four-state footer for load-more.
        adapter.loadMoreModule.loadMoreView = LoadMoreView()
        adapter.setOnItemChildClickListener { _, _, position ->
            val video = adapter.data[position] as ChannelListInfo.Video
            VideoDetailActivity.start(requireContext(), video.videoId)
        }
        pageLoader.bind(mMultiStatusView)
        // The refresh layout is passed as null; only the load-more listener is wired here.
        pageLoader.attach(adapter, null, object : PageLoader.LoadMoreListener {
            override fun onLoadMore() {
                loadVideos()
            }
        })
        tv_search.setOnClickListener { search(et_search.text.toString()) }
        // Any editor action triggers a search, not only the search key, and returning true
        // consumes the event.
        et_search.setOnEditorActionListener { _, _, _ ->
            search(et_search.text.toString())
            true
        }
    }

    override fun initData() {
        netViewModel.loadKeywords().observe(this, Observer {
            if (it.code == Resource.SUCCESS) {
                it.data?.forEach { keyword ->
                    ll_keywords.addView(TextView(context).apply {
                        text = keyword
                        // Padding values are pixels, not dp.
                        setPadding(20, 10, 20, 10)
                        setTextColor(context.getColor(R.color.colorPrimary))
                        setOnClickListener {
                            et_search.setText(keyword)
                            search(keyword)
                        }
                    })
                }
            }
        })
    }

    private fun search(text: String) {
        val keyword = text.trim()
        // Blank or whitespace-only input is ignored, leaving the current results and keyword in
        // place.
        if (keyword.isEmpty()) {
            return
        }
        keywords = keyword
        pageLoader.retry(object : PageLoader.RetryCallback {
            override fun onRetry() {
                mMultiStatusView.showLoading()
                loadVideos()
            }
        })
    }

    private fun loadVideos() {
        netViewModel.loadVideoQuery(
            null, null, keywords, null, null, null, null,
            pageLoader.page, pageLoader.pageSize, null, null
        ).observe(this, Observer {
            val videos = it.data?.videoList
            if (it.code == Resource.SUCCESS && videos != null) {
                // Tags each result with the vertical video type so the adapter picks that layout.
                videos.forEach { video -> video.xItemType = PlateListRvAdapter.TYPE_VIDEO_VERTICAL }
                // With pageSize 10, a first page of 10 fills the list, shows content and leaves
                // load-more open. A following page of 4 is appended and ends load-more.
                pageLoader.loadSuccess(videos, videos.size)
            } else {
                // On page 1 this shows the error view; on later pages it marks load-more as
                // failed.
                pageLoader.loadFailed()
            }
        })
    }
}
