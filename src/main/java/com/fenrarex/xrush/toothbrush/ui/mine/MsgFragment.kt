/*
 * One lazily loaded message list. The position argument picks both the adapter and the content id
 * requested from MsgViewModel, and each mMsg update replaces the list.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.ActivityAdapter
import com.fenrarex.xrush.toothbrush.adapter.NoticeAdapter
import com.fenrarex.xrush.toothbrush.base.BaseLazyVMFragment
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.MsgViewModel
import kotlinx.android.synthetic.main.fragment_msg.*

/**
 * 消息列表：第0页通知，第1页活动
 */
class MsgFragment : BaseLazyVMFragment<MsgViewModel>() {

    companion object {
        fun newInstance(position: Int) = MsgFragment().apply { arguments = bundleOf("position" to position) }
    }

    private val position by lazy { requireArguments().getInt("position") }

    // Position 0 uses NoticeAdapter; any other position uses ActivityAdapter.
    private val mAdapter by lazy { if (position == 0) NoticeAdapter() else ActivityAdapter() }

    override fun getLayoutResId() = R.layout.fragment_msg

    override fun initView() {
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = mAdapter
    }

    override fun initData() {
    }

    // Maps the page index to a content id: position 1 calls getContent(2, userID).
    override fun fetchData() {
        // content_id 从1开始：1 通知，2 活动
        mViewModel.getContent(position + 1, SPUtil.getString("userID"))
    }

    override fun startObserve() {
        super.startObserve()
        // Observing with viewLifecycleOwner ties the observer to the view, so a recreated view
        // does not add a second one.
        mViewModel.mMsg.observe(viewLifecycleOwner, Observer { mAdapter.setNewData(it) })
    }
}
