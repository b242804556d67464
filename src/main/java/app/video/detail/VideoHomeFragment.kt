/*
 * Builds the video home screen: a ViewPager with one ChannelFragment per channel, and tabs
 * labelled by channel name. initData needs mViewModel, which initView creates while it also shows
 * the loading state and wires a retry tap on the error text. initData first renders any channel
 * list cached as JSON through CacheUtils, then observes the network list. A successful response is
 * re-cached and re-rendered, replacing the pager adapter. A failed response shows a toast, and
 * shows the error view only when nothing from the cache was rendered.
 */
package app.video.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import app.net.NetViewModel
import app.ui.base.BaseFragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.gson.Gson
import com.draranix.video.R
import com.draranix.video.bean.ChannelListInfo
import com.draranix.video.net.Resource
import app.util.CacheUtils
import base.util.AppUtils
import kotlinx.android.synthetic.main.fragment_video_home.*

class VideoHomeFragment : BaseFragment() {

    // Set only after cached channels were rendered. It keeps a later network failure from covering
    // them with the error view.
    private var dataLoaded = false
    private lateinit var mViewModel: NetViewModel

    companion object {
        fun newInstance(): VideoHomeFragment {
            return VideoHomeFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_home
    }

    override fun initData() {
        try {
            // Any failure here is swallowed, such as a non-String value or malformed JSON, so
            // observeChannels still runs.
            val jd = CacheUtils.get(context, "home_data", "home_data", "") as String
            val channels = Gson().fromJson<ArrayList<ChannelListInfo>>(
                jd,
                ChannelListTypeToken().type
            )
            // A null result skips rendering, and the screen stays in its loading state until the
            // network responds.
            if (channels != null) {
                renderChannels(channels)
                dataLoaded = true
            }
        } catch (e: Exception) {
        }
        
        observeChannels();
    }
    
    private fun observeChannels() {
        // Each call registers another observer, tied to this fragment's lifecycle, on the LiveData
        // that loadChannelList returns.
        mViewModel.loadChannelList().observe(this, Observer {
            if (it.code == Resource.SUCCESS) {
                try {
                    val channels = it.data
                    if (channels != null) {
                        // The serialized list becomes the cache that initData reads on the next
                        // start.
                        CacheUtils.put(context, "home_data", "home_data", Gson().toJson(channels))
                    }
                } catch (e: Exception) {
                }
                // Runs even when data is null; renderChannels then shows content with an empty
                // pager.
                renderChannels(it.data)
            } else {
                context?.let { it1 -> AppUtils.showToast(it1, it.msg) }
                if (!dataLoaded) {
                    mMultiStatusView.showError()
                }
            }
        })
    }

    // Called from both the cache path and the network path. Each call builds new fragments and a
    // new adapter, so the network result replaces the cached tabs.
    private fun renderChannels(channels: List<ChannelListInfo>?) {
        mMultiStatusView.showContent()
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        channels?.forEach { channel ->
            titles.add(channel.channelName ?: "")
            fragments.add(ChannelFragment.newInstance(channel))
        }
        mViewPager.adapter =
            ChannelPagerAdapter(childFragmentManager, fragments, titles)
        // Sets the offscreen limit to the number of channels, so swiping keeps every channel page
        // alive rather than recreating it.
        mViewPager.setOffscreenPageLimit(fragments.size)
        mCustomSlidingTabLayout.setViewPager(
            mViewPager
        )
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mViewModel = AppUtils.getViewModel(this, NetViewModel::class.java)
        mMultiStatusView.showLoading()

        // The retry listener is attached only to the error message text, and a tap re-runs the
        // network request by observing again.
        mMultiStatusView.errorView
            ?.findViewById<TextView>(R.id.tv_error_msg)?.setOnClickListener {
                mMultiStatusView.showLoading()
                observeChannels()
            }

    }

    // Titles and fragments are looked up by the same position, so both lists must have the same
    // length. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the
    // resumed state.
    inner class ChannelPagerAdapter(
        manager: FragmentManager,
        private val fragments: List<Fragment>,
        private val channelNameList: List<String>
    ) : FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragments.count()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return channelNameList[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

}
