/*
 * Shows the current user's watch history in a RecyclerView. The rows are read from the VideoHisDB
 * table through LitePal, newest first. initView sets up the layout manager and HistoryRvAdapter,
 * loads the list once, and installs a click handler that opens VideoDetailActivity with the tapped
 * record's videoId. loadHistory switches the status view between content and empty, and mixes
 * footer entries into the list it hands to the adapter.
 */
package app.video.detail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.store.AppStore
import app.ui.base.BaseFragment
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.draranix.video.R
import com.draranix.video.db.VideoHisDB
import com.draranix.video.ui.activity.VideoDetailActivity
import com.draranix.video.ui.adapter.HistoryRvAdapter
import kotlinx.android.synthetic.main.fragment_history.*
import org.litepal.LitePal

class HistoryFragment : BaseFragment() {

    companion object {
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }

    /**
     * Assigned in initView. loadHistory calls setList on it, so loadHistory must not run before
     * that assignment.
     */
    lateinit var adapter: HistoryRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_history
    }

    override fun initData() {
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Runs the same query again on each onFragmentResume call, after the load in initView.
        loadHistory()
    }

    private fun loadHistory() {
        // Only rows whose userToken matches the current AppStore.UserToken value are returned, so
        // a different user sees a different list.
        val results = LitePal
            .order("updateTime desc")
            .where("userToken = ?", AppStore.UserToken.value)
            .find(VideoHisDB::class.java);
        if (results.isNotEmpty()) mMultiStatusView.showContent()
        else {
            mMultiStatusView.showEmpty()
            // Returning here leaves the adapter holding whatever list it was last given.
            return
        }
        val listDatas = arrayListOf<Any>()
        // An extra item of type 20 follows every five history entries
        for ((index, each) in results.withIndex()) {
            listDatas.add(each)
            // Using index + 1 puts a footer after the 5th, 10th and later entries. For example, 12
            // results give 14 items, with footers at positions 5 and 11.
            if ((index + 1) % 5 == 0) {
                listDatas.add(FooterEntity())
            }
        }
        adapter.setList(listDatas)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(context)
        mRecyclerView.setLayoutManager(layoutManager)
        adapter = HistoryRvAdapter(ArrayList<Any>())
        mRecyclerView.adapter = adapter
        loadHistory()
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            when (view.id) {
                R.id.layout_item -> {
                    // position indexes the mixed list, so this cast holds only when the clicked
                    // position holds a VideoHisDB row.
                    val dbHistory = baseQuickAdapter.data[position] as VideoHisDB
                    VideoDetailActivity.start(
                        context!!,
                        dbHistory.videoId
                    )
                }
            }
        }
    }

    /**
     * Carries nothing but itemType 20, which marks a footer slot among the history rows.
     */
    inner class FooterEntity : MultiItemEntity {
        override val itemType: Int get() = 20
    }

}
