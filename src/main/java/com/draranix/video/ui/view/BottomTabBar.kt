/*
 * Horizontal bar of four equal-width text tabs. Tapping one colors it as selected and the rest as
 * normal, then passes its index, 0 to 3, to the listener.
 */
package com.draranix.video.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.draranix.video.R

/** 底部导航：首页、电视、搜索、历史四个标签，点击时回调标签下标。 */
class BottomTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        // The array order sets the indices: home 0, tv 1, search 2, history 3. Each tab gets width
        // 0 and weight 1, so the tabs split the bar equally.
        intArrayOf(R.string.tab_home, R.string.tab_tv, R.string.tab_search, R.string.tab_history)
            .forEachIndexed { index, title ->
                addView(TextView(context).apply {
                    setText(title)
                    gravity = Gravity.CENTER
                    setOnClickListener { select(index) }
                }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            }
        // Runs before any listener can be set, so the initial selection of tab 0 only sets colors
        // and notifies nobody.
        select(0)
    }

    fun setOnTabSelectorListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Tapping the tab that is already selected still calls the listener.
     */
    private fun select(index: Int) {
        // Every child is cast to TextView, and child index is taken as tab index.
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(
                context.getColor(if (i == index) R.color.tab_selected else R.color.tab_normal)
            )
        }
        listener?.invoke(index)
    }
}
