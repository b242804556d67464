/*
 * Activity base that sets the content view from setLayoutId, then calls initView before initData
 * inside onCreate. This order lets initData rely on views prepared in initView.
 */
package base.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * Activity 基类：设置 setLayoutId() 的布局，然后依次调用 initView()、initData()。
 */
abstract class BaseBindingActivity<T> : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView()
        initData()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun findCachedViewById(id: Int): View?

    abstract fun clearFindViewByIdCache()
}
