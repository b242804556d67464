/*
 * Drives paged list loading against a quick adapter and an optional status view. A caller binds
 * the status view, attaches the adapter with a load-more listener, then reports each fetch through
 * loadSuccess or loadFailed. page is the shared counter: the caller reads it to request the next
 * page, and retry resets it. Only page 1 touches the status view; later pages change only the
 * adapter and its load-more state.
 */
package app.ui.paging

import com.chad.library.adapter.base.BaseQuickAdapter
import com.draranix.video.ui.view.MultiStatusView
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 分页加载：page 从 1 开始，成功一页后加一；第一页设置列表并切换内容 / 空视图，
 * 之后的页追加；一页不足 pageSize 时结束加载更多。
 */
class PageLoader {
    var page = 1
    var pageSize = 10

    private var statusView: MultiStatusView? = null
    private var adapter: BaseQuickAdapter<*, *>? = null

    interface RetryCallback {
        fun onRetry()
    }

    interface LoadMoreListener {
        fun onLoadMore()
    }

    fun bind(multiStatusView: MultiStatusView) {
        statusView = multiStatusView
    }

    fun attach(adapter: BaseQuickAdapter<*, *>, refreshLayout: RefreshLayout?, listener: LoadMoreListener) {
        this.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener { listener.onLoadMore() }
    }

    @Suppress("UNCHECKED_CAST")
    fun <E> loadSuccess(list: List<E>, count: Int) {
        // The cast is unchecked, so list items must match the adapter's element type. With no
        // adapter attached the result is dropped and page stays unchanged.
        val adapter = adapter as BaseQuickAdapter<E, *>? ?: return
        if (page == 1) {
            adapter.setList(list)
            if (list.isEmpty()) statusView?.showEmpty() else statusView?.showContent()
        } else {
            adapter.addData(list)
        }
        // With pageSize 10, a page of 4 items ends load-more, while a full page of 10 leaves it
        // open. page advances either way, for example from 2 to 3.
        if (count < pageSize) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
        page++
    }

    /**
     * page is not advanced on failure, so the next load-more or retry asks for the same page
     * again.
     */
    fun loadFailed() {
        if (page == 1) {
            statusView?.showError()
        } else {
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    /** 从第一页重新加载。 */
    fun retry(callback: RetryCallback) {
        // Resets to page 1 before the callback runs, so the callback's load takes the first-page
        // branch of loadSuccess and replaces the list.
        page = 1
        callback.onRetry()
    }
}
