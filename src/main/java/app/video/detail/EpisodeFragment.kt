/*
 * Shows one play source's episodes as a horizontal list and decides which episode is current.
 * Episodes arrive through the fragment arguments set by newInstance. initView builds the list and
 * adapter, then initData fills it and picks a start episode from the user's watch history, or else
 * the first episode. Every selection goes through playEpisode, which marks the item, may open a
 * web player or a notice dialog, and posts the episode on the "video_click" bus. A
 * "video_auto_next" bus event moves to the next episode when the posted value matches the current
 * episode's url.
 */
package app.video.detail

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.NetViewModel
import app.ui.base.BaseFragment
import base.util.AppUtils
import core.util.DpUtils
import com.video.app.notice.NoticeDialog.NoticeDialogHelper
import app.store.AppStore
import com.chad.library.adapter.base.BaseQuickAdapter
import com.draranix.video.App
import com.draranix.video.R
import com.draranix.video.bean.VideoDetailInfo
import com.draranix.video.db.VideoHisDB
import com.draranix.video.ui.activity.VideoWebActivity
import com.draranix.video.ui.adapter.VideoEpisodeRvAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_video_episode.*
import org.litepal.LitePal

class EpisodeFragment : BaseFragment() {

    lateinit var viewModel: NetViewModel

    private lateinit var mAdapter: VideoEpisodeRvAdapter

    companion object Factory {

        /**
         * Stores the episodes and video id in the arguments under the keys initData reads back, so
         * they survive fragment recreation.
         */
        fun newInstance(dataInfo: ArrayList<VideoDetailInfo.DataX>,videoId: String?): EpisodeFragment {

            val fragment = EpisodeFragment()

            val bundle = Bundle()
            bundle.putParcelableArrayList("datainfo",dataInfo)
            bundle.putString("videoId", videoId)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Needs initView to have run first, because mAdapter is lateinit and is created there. The
     * start selection uses auto = false, so it marks and posts the episode without opening any
     * player.
     */
    override fun initData() {
        val data = arguments?.getParcelableArrayList<VideoDetailInfo.DataX>("datainfo")
        val videoId = arguments?.getString("videoId")

        data?.let {
            mAdapter.setList(data)
        }

        var isHis = false
        // Looks up the first history row for this video and the current user token; a null result
        // leaves isHis false.
        val videoHisDB = LitePal.where("videoId = ? and userToken = ?", "$videoId", AppStore.UserToken.value)
            .findFirst(VideoHisDB::class.java)
        videoHisDB?.let { his->

            data?.forEachIndexed { index, dataX ->

                if (dataX.url == his.videoUrl){
                    // Every episode whose url equals the saved one is selected and posted, so with
                    // duplicate urls the last match ends up selected.
                    isHis = true
                    mAdapter.select(index)
                    playEpisode(index, false)
                }
            }
        }

        // With no history match, episode 0 is chosen; on an empty list playEpisode returns at its
        // bounds check.
        if (!isHis){
            playEpisode(0, false)
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        viewModel = AppUtils.getViewModel(this, NetViewModel::class.java)

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = linearLayoutManager

        val data = arrayListOf<VideoDetailInfo.DataX>()
        mAdapter = VideoEpisodeRvAdapter(data)

        mRecyclerView.adapter = mAdapter

        mRecyclerView.addItemDecoration(EpisodeSpaceDecoration(context!!))

        // Child-view clicks play with auto = true, so they may open the web player or the notice
        // dialog.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            playEpisode(position)
       }

        // Observation is tied to the view lifecycle, so events stop arriving once the view is
        // destroyed.
        LiveEventBus.get<Any>("video_auto_next")
            .observe(viewLifecycleOwner, Observer {
                // Moves to the episode after the selected one, when it is the one that ended, and does
                // nothing after the last.
                val next = mAdapter.selectedIndex()+1
                // Example: with 5 episodes and index 2 selected, next is 3, and it plays only if
                // episode 2's url equals the posted value.
                if (next < mAdapter.data.size && mAdapter.data[next - 1].url == it){
                    playEpisode(next)
                }
            })

    }

    private fun playEpisode(position: Int, auto: Boolean = true) {

        // Out-of-range positions, including any position on an empty list, are ignored.
        if (position > (mAdapter.data.size-1) || position < 0){
            return
        }
        mAdapter.data[position].let { model->

            val url = model.url

            // Set on the model before it is posted, so receivers of "video_click" can tell a click
            // or auto-next play from the initial selection.
            model.customAutoPlay = auto
            // Only an auto play can leave this screen. An episode opens nothing here only when its
            // type is "m3u8" and its url contains "m3u8"; for example, type "m3u8" with a url
            // lacking it still goes on to the notice or the web player.
            if (auto){

                //如果是m3u8, 则直接播放
                if (model.type != "m3u8" || url?.contains("m3u8") != true){

                    // A pending notice takes priority, so the dialog is shown instead of opening
                    // the web activity.
                    if (App.latestNotice != null){
                        NoticeDialogHelper.show(activity!!, App.latestNotice!!)
                    }
                    else {

                        VideoWebActivity.start(context!!, url, "")
                    }
                }
            }
            mAdapter.select(position)

            LiveEventBus.get<Any>("video_click")
                .post(model)
        }
    }

    override fun getLayoutId() = R.layout.fragment_video_episode

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Adds 5 dp of space only at the two ends of the list, converted to pixels once when the
     * decoration is built.
     */
    inner class EpisodeSpaceDecoration(context: Context): RecyclerView.ItemDecoration(){
        private val spaceSize = DpUtils.dpToPx(context, 5F)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view) // Get the position of the item to set spacing
            // The cast assumes the attached adapter is a BaseQuickAdapter; any other adapter
            // throws here.
            val totalItemCount = (parent.adapter as BaseQuickAdapter<*, *>).data.size // Number of data items

            // when takes the first matching branch, so a single-item list (position 0, total 1)
            // gets only the left space.
            when (position) {
                0 -> outRect.left = spaceSize // Left space for the first item
                totalItemCount - 1 -> outRect.right = spaceSize // Right space for the last item
            }
        }
    }
}
