/*
 * Shows suits in a three-column grid and lets the user select one, unlock it and switch to it.
 * fetchData asks the view model for suits and shows a loading view, which requestSuccess or
 * onError hides again. The mAllSuit observer marks the suit matching suit_status as selected and
 * in use, then fills the adapter. Item taps may send an unlock request and always move the
 * selection. The change button sends changeSuit only for a selected suit other than currentSuitId.
 * A successful change or unlock posts Bus events for other screens.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.DressUpAdapter
import com.fenrarex.xrush.toothbrush.base.BaseLazyVMFragment
import com.fenrarex.xrush.toothbrush.bean.AllSuit
import com.fenrarex.xrush.toothbrush.ui.dialog.FailureDialog
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.ParadiseViewMode
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil

class DressUpFragment : BaseLazyVMFragment<ParadiseViewMode>() {
    /**
     * Set by item taps and by the suit-list observer; while it is null, the change button only
     * shows a toast.
     */
    var selectedSuit: AllSuit? = null
    /**
     * Stays -1 until the suit list arrives, then holds suit_status so the change button can skip
     * the suit already worn.
     */
    private var currentSuitId = -1
    companion object {
        fun newInstance(args: Bundle? = null): DressUpFragment {
            val fragment = DressUpFragment()
            // 把参数放入arguments中，防止在销毁重新创建的时候，参数被移除
            fragment.arguments = args
            return fragment
        }
    }

    private val dressUpAdapter: DressUpAdapter by lazy {
        DressUpAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dress_up
    }

    override fun initView() {
        // requireView means initView must run after the fragment's view exists.
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = dressUpAdapter
        // 解锁装扮
        dressUpAdapter.setOnItemClickListener { adapter, _, position ->
            // 先解锁
            if (!dressUpAdapter.data[position].isLock) {
                mViewModel.unlockItems(
                    SPUtil.getString("userID"), 1, dressUpAdapter.data[position].suit,
                    {
                        when (it.code) {
                            // Codes 100, 101 and 1001 show msg in a dialog; any other code shows
                            // msg as a toast and prints the stack trace.
                            100, 101, 1001 -> {
                                FailureDialog.newInstance(
                                    getString(R.string.sure),
                                    null,
                                    it.msg
                                ).show(parentFragmentManager, "FailureDialog")
                            }

                            else -> {
                                Toast.makeText(
                                    context,
                                    it.msg,
                                    Toast.LENGTH_SHORT
                                ).show()
                                it.printStackTrace()
                            }
                        }

                    }
                )
            }
            // Matches by suit id, not position: tapping an item with suit 5 selects every item
            // whose suit is 5 and clears all others, and selectedSuit ends as the last match.
            dressUpAdapter.data.forEach {
                if (it.suit == dressUpAdapter.data[position].suit) {
                    it.selected = true
                    selectedSuit = it
                } else  {
                    it.selected = false
                }
            }
            // 刷新item
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<Button>(R.id.change_suit_btn).setOnClickListener {
            if (null == selectedSuit) {
                Toast.makeText(context, R.string.choose_dress_to_change, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 判断是不是选的是自己使用的装扮
            if (selectedSuit!!.suit == currentSuitId){
                Toast.makeText(context, R.string.dress_be_using, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            mViewModel.changeSuit(SPUtil.getString("userID"), selectedSuit!!.suit)
        }
    }

    override fun initData() {

    }

    override fun fetchData() {
        // 请求装扮数据
        mViewModel.allSuit(SPUtil.getString("userID"), 1, 20)

        // Shown after the request is sent; requestSuccess or onError hides it.
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
    }

    override fun requestSuccess(requestSuccess: Boolean) {
        super.requestSuccess(requestSuccess)
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        activity?.apply {
            Toast.makeText(this, R.string.request_failed_try_again, Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mAllSuit.observe(this){
            // currentSuitId is written before the loop, so the button check uses the same id the
            // loop marks as using.
            currentSuitId = it.suit_status
            it.allSuit.dataList.forEach { item ->
                if (item.suit == currentSuitId) {
                    item.selected = true
                    item.using = true
                    selectedSuit = item
                }
            }
            dressUpAdapter.addData(it.allSuit.dataList)
            dressUpAdapter.notifyDataSetChanged()
        }
        // 更换装扮成功了 ，需要关闭弹窗并刷新列表
        mViewModel.mChangeSuit.observe(this) {
            // The fragment does not change currentSuitId here; it posts close_treasure_dialog and
            // refreshParadise instead.
            Bus.post("close_treasure_dialog", true)
            Bus.post("refreshParadise", true)
        }
        // 解锁装扮成功
        mViewModel.mUnlockItem.observe(this) {
            // 提示成功,并且播放声音
            Toast.makeText(context, getString(R.string.success), Toast.LENGTH_SHORT).show()
            context?.apply {
                MediaPlayerUtil.getInstance()?.playMP3(this, "unlock_success.mp3", null)
            }
            // Only items whose suit equals newDress.suit get isLock set; if newDress is null,
            // nothing changes, but the list still redraws and refreshParadise is still posted.
            dressUpAdapter.data.forEach { suitItem ->
                it.newDress?.let {newDress ->
                    if (suitItem.suit == newDress.suit){
                        suitItem.isLock = true
                    }
                }
            }
            dressUpAdapter.notifyDataSetChanged()

            Bus.post("refreshParadise", true)
        }
    }
}
