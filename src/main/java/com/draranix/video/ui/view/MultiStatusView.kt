/*
 * Switches a frame between its content and three status views. After inflation, the children
 * declared in the layout become the content set, and loading, empty and error views are added
 * centered on top. Each show call makes exactly the passed views visible and sets every other view
 * to GONE. The error view is a TextView with id tv_error_msg, so callers can find it by that id to
 * change its message.
 */
package com.draranix.video.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.draranix.video.R

/**
 * 多状态视图：布局中的子视图为内容，另有加载中、空、错误三种视图；
 * errorView 中的 tv_error_msg 显示错误信息，可点击重试。
 */
class MultiStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val contentViews = mutableListOf<View>()
    val loadingView: View = ProgressBar(context)
    val emptyView: TextView = statusText(View.NO_ID, R.string.status_empty)
    /**
     * Built with id tv_error_msg, so findViewById called on this view returns the view itself.
     */
    var errorView: View? = statusText(R.id.tv_error_msg, R.string.status_error)
        private set

    private fun statusText(id: Int, text: Int) = TextView(context).apply {
        this.id = id
        setText(text)
        gravity = Gravity.CENTER
        setTextColor(context.getColor(R.color.text_second))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Collected before the status views are added, so only layout children count as content.
        for (i in 0 until childCount) contentViews.add(getChildAt(i))
        // Each status view gets its own copy of these centered params.
        val center = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        addView(loadingView, LayoutParams(center))
        addView(emptyView, LayoutParams(center))
        addView(errorView, LayoutParams(center))
        // Starts in the content state.
        showContent()
    }

    private fun show(vararg visible: View?) {
        (contentViews + listOf(loadingView, emptyView, errorView)).forEach {
            // View equality is identity, so only the exact instances passed in become visible.
            it?.visibility = if (it in visible) View.VISIBLE else View.GONE
        }
    }

    fun showLoading() = show(loadingView)

    /**
     * With no layout children, this hides every view, the status views included.
     */
    fun showContent() = show(*contentViews.toTypedArray())

    fun showEmpty() = show(emptyView)

    fun showError() = show(errorView)
}
