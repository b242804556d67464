/*
 * Hosts a pager with one tab per play source of a video. The caller passes the detail info to
 * setupTabs once the view exists, because setupTabs uses the pager and tab layout views. setupTabs
 * creates an EpisodeFragment for each source that has items, installs them through
 * ChannelPagerAdapter and then binds the tab layout to the pager.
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
import kotlinx.android.synthetic.main.fragment_video_detail_play.*

class PlayListFragment : BaseFragment() {

    lateinit var viewModel: NetViewModel

    override fun initView(view: View, savedInstanceState: Bundle?) {

        viewModel = AppUtils.getViewModel(this, NetViewModel::class.java)

    }

    override fun initData() {

    }

    // Builds one page per play source that has items. The tab title is the source's name, or its
    // code when there is no name, else empty. The page lists the source's items.
    fun setupTabs(dataInfo: VideoDetailInfo){

        val channelNames = arrayListOf<String>()
        val fragments = arrayListOf<Fragment>()

        dataInfo.playInfo?.forEach {

            val channelName = it.name ?: it.code

            val records = it.items
            records?.let {
                channelNames.add(channelName ?: "")
                // The cast needs items to be an ArrayList at runtime, because the arguments bundle
                // stores a parcelable ArrayList; any other List type throws.
                val fragment = EpisodeFragment.newInstance(records as ArrayList<VideoDetailInfo.DataX>, dataInfo.videoId)
                fragments.add(fragment)
            }
        }

        // Uses childFragmentManager because the pages are nested inside this fragment; each call
        // replaces the previous adapter.
        mViewPager.adapter = ChannelPagerAdapter(childFragmentManager, fragments, channelNames)

        mCustomSlidingTabLayout.setViewPager(mViewPager)
    }

    override fun getLayoutId() = R.layout.fragment_video_detail_play

    override fun onDestroyView() {

        super.onDestroyView()
    }

    // Pages and titles are parallel lists matched by index, so both must have the same size; only
    // the visible page is resumed.
    inner class ChannelPagerAdapter(manager: FragmentManager,
                                    val fragments: List<Fragment>,
                                    val channelNameList: List<String>) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = fragments.size

        override fun getPageTitle(position: Int): CharSequence? = channelNameList[position]

        override fun getItem(position: Int): Fragment = fragments[position]


    }

    companion object Factory {

        fun newInstance(): PlayListFragment {

            return PlayListFragment()
        }
    }

}
