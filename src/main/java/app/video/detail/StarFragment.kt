/*
 * Shows the star tab of the video detail screen: initView gets a NetViewModel and getLayoutId
 * supplies the layout. It declares a pager adapter of the same shape as the one in
 * PlayListFragment, and newInstance creates it with no arguments.
 */
package app.video.detail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.net.NetViewModel
import app.ui.base.BaseFragment
import base.util.AppUtils
import com.draranix.video.R
import com.draranix.video.bean.VideoDetailInfo

class StarFragment : BaseFragment() {

    lateinit var viewModel: NetViewModel

    override fun initView(view: View, savedInstanceState: Bundle?) {

        viewModel = AppUtils.getViewModel(this, NetViewModel::class.java)


    }

    override fun initData() {

    }

    fun setupTabs(dataInfo: VideoDetailInfo){


    }

    override fun getLayoutId() = R.layout.fragment_video_detail_star

    override fun onDestroyView() {



        super.onDestroyView()
    }

    /**
     * Titles and pages are looked up by the same index, so both lists must be the same length;
     * only the current page reaches the resumed state.
     */
    inner class ChannelPagerAdapter(manager: FragmentManager,
                                    val fragments: List<Fragment>,
                                    val channelNameList: List<String>) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = fragments.size

        override fun getPageTitle(position: Int): CharSequence? = channelNameList[position]

        override fun getItem(position: Int): Fragment = fragments[position]


    }

    companion object Factory {

        fun newInstance(): StarFragment {

            return StarFragment()
        }
    }

}
