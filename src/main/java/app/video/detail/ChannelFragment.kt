/*
 * Shows one video channel: either a fixed list of plates passed in the arguments, or a paged,
 * filterable grid of that channel's videos. initView must run before initData, because initData
 * uses the ViewModel, the tab names and the adapter that initView sets up. Filter tabs write their
 * choice into the nullable filter fields and restart paging through PageLoader. PageLoader calls
 * loadVideos, which sends those fields with its page number. Layout hints (item type, margins,
 * span) are written onto each item before display, and SpacingDecoration and the grid's span
 * lookup read them back.
 */
package app.video.detail

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.draranix.video.R
import com.draranix.video.bean.BaseItemInfo
import com.draranix.video.bean.ChannelListInfo
import com.draranix.video.bean.VideoQueryInfo
import com.draranix.video.net.Resource
import com.draranix.video.ui.activity.VideoDetailActivity
import com.draranix.video.ui.adapter.PlateListRvAdapter
import com.draranix.video.ui.adapter.VideoCategoryRvAdapter
import app.net.NetViewModel
import app.ui.base.BaseFragment
import app.ui.paging.LoadMoreView
import app.ui.paging.PageLoader
import base.util.AppUtils
import core.util.DpUtils
import kotlinx.android.synthetic.main.fragment_video_home_tab.*
import kotlinx.android.synthetic.main.layout_category_list.view.*

class ChannelFragment: BaseFragment() {

    // Stays -1 when the arguments carry plates; it is copied from the channel data only on the
    // paged path.
    private var channelId = -1L
    // All of these are sent with every video query. The filter tabs set category, region, year and
    // lang, and a null value means the "all" entry is chosen.
    private var category: String? = null

    private var keywords: String? = null

    private var lang: String? = null
    private var letter: String? = null
    private var order: String? = null
    private var orderField: String? = null
    private var region: String? = null
    private var year: String? = null

    // Loaded in initView from R.array.VideoCategory. Indexes 0 to 3 stand for category, region,
    // year and lang, so the array needs at least four entries.
    private lateinit var categoryTabs: Array<String>

    // Supplies the page and pageSize for each query and gets each result or failure. It is
    // attached to the adapter only when the channel has no plates.
    private val pageLoader = PageLoader()

    lateinit var plateListRvAdapter: PlateListRvAdapter

    private lateinit var mViewModel: NetViewModel

    // Kept so the previous query's observers can be removed before a new query starts.
    private var videoLiveData: LiveData<Resource<VideoQueryInfo>>? = null

    // Builds one tab row for each filter list that is present, each row 40dp high, inside
    // ll_container.
    private fun bindFilters(data: ChannelListInfo) {
        val lParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            DpUtils.dpToPx(
                context,
                40f
            )
        )

        data.filterInfos?.let { filterInfos->
            filterInfos.lang?.apply {
                // Tabs are added in the order lang, years, region, category, so category ends up
                // as the last row.
                addFilterTab(this, categoryTabs[3], ll_container, lParams)
            }


            filterInfos.years?.apply {
                addFilterTab(this, categoryTabs[2], ll_container, lParams)
            }

            filterInfos.region?.apply {
                addFilterTab(this, categoryTabs[1], ll_container, lParams)
            }

            //最后添加一个分类
            filterInfos.category?.apply {
                addFilterTab(this, categoryTabs[0], ll_container, lParams)
            }
        }

        ll_container.apply {
            // If no filter list is present the container is hidden, so the grid takes the space.
            this.visibility = if (childCount>0) View.VISIBLE else View.GONE
        }
    }

    // Inflates one titled row with its own category adapter. The row's click handler maps tabName
    // back to a filter field by comparing it with the categoryTabs entries.
    private fun addFilterTab(list: MutableList<ChannelListInfo.Category>?, tabName: String, view: View, lParams: ViewGroup.LayoutParams) {
        View.inflate(context, R.layout.layout_category_list, null).apply {
            this.tv_tab.text = tabName

            // Changes the caller's list in place: an "all" entry with an empty code goes in at
            // index 0. If bindFilters runs again on the same data, a second entry is added.
            list?.add(0, ChannelListInfo.Category("",getString(R.string.all_category)))

            val categoryAdapter = VideoCategoryRvAdapter(list)

            this.mRecyclerView.adapter = categoryAdapter

            view.findViewById<LinearLayout>(R.id.ll_container).addView(this, lParams)

            categoryAdapter.setOnItemChildClickListener(object: OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val item = categoryAdapter.data[position]
                    val categoryName = item.value
                    val categoryCode = item.code
                    val allCategoryName = getString(R.string.all_category)
                    if (categoryTabs[0]==tabName) {
                        category = categoryCode
                        // The match is on the shown label, not the code. Picking the "all" entry
                        // clears the filter, so the query omits it.
                        if (allCategoryName==categoryName) {
                            category = null
                        }
                    }

                    if (categoryTabs[1]==tabName) {
                        region = categoryCode
                        if (allCategoryName==categoryName) {
                            region = null
                        }
                    }
                    if (categoryTabs[2]==tabName) {
                        year = categoryCode
                        if (allCategoryName==categoryName) {
                            year = null
                        }
                    }
                    if (categoryTabs[3]==tabName) {
                        lang = categoryCode
                        if (allCategoryName==categoryName) {
                            lang = null
                        }
                    }
                    categoryAdapter.select(position)
                    categoryAdapter.notifyDataSetChanged()
                    // Restarts paging under the new filters. The retry callback shows the loading
                    // state and fetches again.
                    pageLoader.run {
                        retry(object: PageLoader.RetryCallback {
                            override fun onRetry() {
                                mMultiStatusView.showLoading()
                                loadVideos()
                            }
                        })
                    }
                }

            })

        }

    }

    private fun loadVideos() {
        // Without this, a late response from an old filter or page could still reach pageLoader.
        videoLiveData?.apply {
            removeObservers(this@ChannelFragment)
        }
       videoLiveData = mViewModel.loadVideoQuery(category, channelId, keywords, lang, letter, order, orderField, pageLoader.page, pageLoader.pageSize, region, year)

        videoLiveData?.observe(this, Observer {
            if (it.code==Resource.SUCCESS) {
                it.data?.videoList?.let { videos->
                    val space = DpUtils.dpToPx(context, 5f)
                    // Places videos in three columns by index. In a page of 6, indexes 0 and 3 get
                    // a left margin, 2 and 5 get a right margin, and 1 and 4 get none. The index
                    // starts over on each page.
                    videos.forEachIndexed {index, video->
                        video.xItemType = PlateListRvAdapter.TYPE_VIDEO_VERTICAL
                        when(index%3) {
                            0 -> {
                                video.xLeftMargin = space
                            }
                            1 -> {

                            }
                            2->{
                                video.xRightMargin = space
                            }
                        }
                    }
                    pageLoader.loadSuccess(videos, videos.size)

                }?: run {
                    pageLoader.loadFailed()
                }

            } else {
                pageLoader.loadFailed()
                // Only a failure on the first page shows a toast; later pages just mark the load
                // as failed.
                if (pageLoader.page==1) {
                    context?.apply {
                        AppUtils.showToast(this, it.msg)
                    }
                }
            }
        })
    }

    override fun initData() {
        // Reads the "data" key that newInstance writes.
        val data:ChannelListInfo? = arguments?.run {
            this.getParcelable("data")
        }

        data?.run {
            // Filters are bound on both paths, including when the channel has plates.
            bindFilters(this)

            // When plates are present, they are shown all at once and no paging or query happens.
            this.plates?.run {
                mMultiStatusView.showContent()
                val list = buildPlateItems(context!!, this)
                plateListRvAdapter.setList(list)
            }?: kotlin.run {
                this@ChannelFragment.channelId = this.channelId
                mMultiStatusView.showLoading()
                pageLoader.attach(plateListRvAdapter,null, object: PageLoader.LoadMoreListener {
                    override fun onLoadMore() {
                        loadVideos()
                    }
                })
                loadVideos()

            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mViewModel = AppUtils.getViewModel(this, NetViewModel::class.java)
        categoryTabs = this@ChannelFragment.resources.getStringArray(R.array.VideoCategory)
        plateListRvAdapter = PlateListRvAdapter(ArrayList())
        val layoutManager = GridLayoutManager(context, 3)
        // The grid has three spans. Vertical video tiles take one column each, and every other
        // item type takes the full row.
        layoutManager.spanSizeLookup = object:GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when(plateListRvAdapter.getItemViewType(position)) {
                    PlateListRvAdapter.TYPE_VIDEO_VERTICAL -> {
                        1
                    }
                    else->{
                        3
                    }
                }
            }
        }
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = plateListRvAdapter
        mRecyclerView.addItemDecoration(SpacingDecoration())

        plateListRvAdapter.setOnItemChildClickListener(object: OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The clicked entry is read as a ChannelListInfo.Video, and its videoId opens the
                // detail screen.
                val videoInfo = adapter.data[position] as ChannelListInfo.Video
                VideoDetailActivity.start(context!!, videoInfo.videoId)
            }

        })

        plateListRvAdapter.loadMoreModule.loadMoreView = LoadMoreView()
        pageLoader.bind(mMultiStatusView)

        // Tapping the error message retries the current page with the current filters.
        mMultiStatusView.errorView?.findViewById<TextView>(R.id.tv_error_msg)
            ?.setOnClickListener {
                pageLoader.apply {
                    retry(object: PageLoader.RetryCallback {
                        override fun onRetry() {
                            mMultiStatusView.apply {
                                showLoading()
                            }
                            loadVideos()
                        }
                    })
                }
            }

    }

    override fun getLayoutId(): Int =R.layout.fragment_video_home_tab

    // Gets its left and right insets from the xLeftMargin and xRightMargin values set while the
    // lists were built. Entries that were never given a margin get no offset.
    inner class SpacingDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // NO_POSITION (-1) and positions beyond the data, such as the load-more footer, get no
            // offsets. Only BaseItemInfo entries carry margins.
            if (position >= 0 && position < plateListRvAdapter.data.size) {
                val entity = plateListRvAdapter.data[position]
                if (entity is BaseItemInfo) {

                    outRect.left = entity.xLeftMargin
                    outRect.right = entity.xRightMargin
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(plates: ChannelListInfo): ChannelFragment {
            val fragment = ChannelFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", plates)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Flattens the plates into one list: each plate's own entry, followed by its videos.
         * Plates with a layout other than 1 or 2 add only their own entry.
         */
        fun buildPlateItems(context: Context, dataList: MutableList<ChannelListInfo.Plate>) : List<MultiItemEntity> {
            val list = mutableListOf<MultiItemEntity>()
            var space = DpUtils.dpToPx(context, 5f)
            dataList.forEach {
                list.add(it)
                when (it.layout) {
                    // Layout 2: the first three videos form a row of vertical tiles, and every
                    // later video takes a full row. With five videos you get the plate, then v0
                    // (left margin), v1, v2 (right margin), then v3 and v4 at full width.
                    2 -> {
                        it.videos?.forEachIndexed { index, video ->
                            if (index< 3) {
                                video.apply {
                                    itemType = PlateListRvAdapter.TYPE_VIDEO_VERTICAL
                                    top = true
                                    xItemSpan = 1
                                    when(index%3) {
                                        0 -> {
                                            this.xLeftMargin = space
                                        }
                                        1 -> {

                                        }
                                        2->{
                                            this.xRightMargin = space
                                        }
                                    }
                                }
                            } else {
                                video.apply {
                                    itemType = PlateListRvAdapter.TYPE_VIDEO_TOP_LIST
                                    top = false
                                    xItemSpan = 3
                                }
                            }
                            // Set to the index inside this plate, not the position in the
                            // flattened list.
                            video.xItemPosition = index
                            list.add(video)
                        }

                    }
                    // Layout 1: every video is a one-column tile, with margins following the same
                    // index % 3 column rule.
                    1 -> {
                        it.videos?.forEachIndexed { index, info ->
                            info.apply {
                                itemType = PlateListRvAdapter.TYPE_VIDEO_VERTICAL
                                xItemSpan = 1
                                xItemPosition = index
                            }
                            list.add(info)
                            when(index%3) {
                                0 -> {
                                    info.xLeftMargin = space
                                }
                                1 -> {

                                }
                                2->{
                                    info.xRightMargin = space
                                }
                            }
                        }
                    }
                }
            }
            return list
        }

    }
}
