/*
 * Fragment base that inflates the layout from getLayoutId. Once the view exists it calls initView
 * and then initData, so both may touch views. onFragmentResume runs on every onResume, including
 * the first one after creation, not only when returning to the page.
 */
package base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Fragment 基类：加载 getLayoutId() 的布局，视图创建后依次调用 initView()、initData()；
 * 每次 onResume 调用 onFragmentResume()。
 */
abstract class BaseLibFragment : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        initData()
    }

    override fun onResume() {
        super.onResume()
        onFragmentResume()
    }

    /** 每次页面恢复可见时调用。 */
    open fun onFragmentResume() {
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun findCachedViewById(id: Int): View?

    abstract fun clearFindViewByIdCache()
}
