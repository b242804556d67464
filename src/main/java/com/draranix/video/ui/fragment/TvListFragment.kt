/*
 * Shows one TV category's channels as a vertical list of names; tapping a channel opens
 * TvVideoActivity with that channel's URL. The channels are passed in the fragment arguments,
 * which Android restores along with the fragment.
 */
package com.draranix.video.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draranix.video.R
import com.draranix.video.bean.TvInfo
import com.draranix.video.ui.activity.TvVideoActivity
import kotlinx.android.synthetic.main.fragment_tv_list.*

/** 一个电视分类下的频道列表，点击频道进入直播。 */
class TvListFragment : BaseFragment() {

    companion object {
        fun newInstance(datas: ArrayList<TvInfo.Data>): TvListFragment {
            val fragment = TvListFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("datas", datas)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_tv_list

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun initData() {
        // Missing arguments give an empty list instead of a crash.
        val datas = arguments?.getParcelableArrayList<TvInfo.Data>("datas") ?: arrayListOf()
        val adapter = object : BaseQuickAdapter<TvInfo.Data, BaseViewHolder>(R.layout.item_tv_channel, datas) {
            override fun convert(holder: BaseViewHolder, item: TvInfo.Data) {
                holder.setText(R.id.tv_name, item.name)
            }
        }
        // The click reads from the same list the adapter was built from, so positions line up.
        adapter.setOnItemClickListener { _, _, position ->
            TvVideoActivity.start(requireActivity(), datas[position].url)
        }
        mRecyclerView.adapter = adapter
    }
}
