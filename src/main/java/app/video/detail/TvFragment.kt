/*
 * Shows TV channels as swipeable tabs, one per returned entry that has a category. Each tab holds
 * a TvListFragment built from that entry's datas. loadTvList handles the loading, content, empty
 * and error states, and tapping the error message runs it again.
 */
package app.video.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.draranix.video.R
import com.draranix.video.bean.TvInfo
import com.draranix.video.net.Resource
import com.draranix.video.ui.fragment.TvListFragment
import app.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_tv.*

class TvFragment: BaseFragment() {

    private fun loadTvList() {
        mMultiStatusView.showLoading()
        netViewModel.loadTvList().observe(this, Observer {
            if (it.code==Resource.SUCCESS) {
                val categoryList = ArrayList<String>()
                val fragments = ArrayList<Fragment>()
                mMultiStatusView.showContent()
                // Entries with a null category are skipped, so tab titles and pages stay the same
                // length and in the same order.
                it.data?.forEach { tvInfo->
                    tvInfo.category?.apply {
                        categoryList.add(this)
                        fragments.add(TvListFragment.newInstance(tvInfo.datas as ArrayList<TvInfo.Data>))
                    }
                }

                // Each successful load puts in a new adapter with new page fragments.
                mViewPager.adapter = TvPagerAdapter(childFragmentManager, fragments, categoryList)
                mCustomSlidingTabLayout.setViewPager(mViewPager)
                // The content is shown first and then replaced by the empty view when the list has
                // no entries.
                it.data?.apply {
                    if (isEmpty()) {
                        mMultiStatusView.showEmpty()
                    }
                }

            } else {
                mMultiStatusView.showError()
            }
        })
    }

    override fun initData() {
        loadTvList()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mMultiStatusView.errorView?.findViewById<TextView>(R.id.tv_error_msg)
            ?.setOnClickListener {
                loadTvList()
            }
    }

    override fun getLayoutId(): Int = R.layout.fragment_tv

    // Titles and pages are matched by index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
    // visible page is resumed.
    inner class TvPagerAdapter(manager: FragmentManager, val fragments: List<Fragment>, val channelNameList: List<String>): FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = fragments.size

        override fun getPageTitle(position: Int): CharSequence? = channelNameList[position]

        override fun getItem(position: Int): Fragment = fragments[position]

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): TvFragment {
            return TvFragment()
        }
    }
}
