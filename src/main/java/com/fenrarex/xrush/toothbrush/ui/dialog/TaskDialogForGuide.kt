/*
 * Task list used during the new-user guide. It loads the tasks, puts the third row into its
 * unlocked state, and 500 ms later covers the screen with a guide mask that highlights that row's
 * button. A tap on the highlight sends code 0 through customCallback and claims coins for task
 * kind 4. The resulting mGetCoin emission posts refreshParadise and closes the dialog. Taps
 * outside the highlight do nothing.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.TaskListAdapter
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.AnswerViewMode
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView

/**
 * 新手引导中的任务列表
 */
class TaskDialogForGuide : BaseVMDialogFragment<AnswerViewMode>() {
    companion object {
        fun newInstance(args: Bundle? = null): TaskDialogForGuide {
            val fragment = TaskDialogForGuide()
            fragment.arguments = args
            return fragment
        }
    }

    private val taskAdapter: TaskListAdapter by lazy { TaskListAdapter() }

    override fun getHeight(): Int {
        return (DisplayUtil.getScreenHeight(requireContext()) * 0.6).toInt()
    }

    override fun initView() {
        requireView()
            .findViewById<RecyclerView>(R.id.rv)
            .layoutManager = LinearLayoutManager(context)

        requireView()
            .findViewById<RecyclerView>(R.id.rv)
            .adapter = taskAdapter

        // Binding lets getViewByPosition find row views later, when the guide mask needs its
        // target.
        taskAdapter.bindToRecyclerView(requireView().findViewById(R.id.rv))
    }

    override fun initData() {

    }

    override fun layoutId(): Int = R.layout.fragment_dialog_task


    override fun startObserve() {
        super.startObserve()

        mViewModel.taskItems(SPUtil.getString("userID"))

        mViewModel.mTaskItem.observe(this, {
            // The list must hold at least three tasks, or indexing 2 throws. The flag is set
            // before setNewData so the row first draws in its unlocked state.
            val unlockTask = it.taskList[2]
            unlockTask.getGoldUnlock = 1
            taskAdapter.setNewData(it.taskList)
            taskAdapter.notifyDataSetChanged()

            requireView()
                .findViewById<RecyclerView>(R.id.rv)
                .postDelayed({
                    val view: View = taskAdapter.getViewByPosition(2, R.id.btn_bg)!!
                    val des = getString(R.string.guide_quest_get_coin_des)
                    GuideMaskDialog.newInstance(view, GuideMaskDialog.LEFT, des, false)
                        .setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                            //不能点击mask
                            override fun onMaskZoneClick() {
                            }

                            //高亮区域被点击了
                            override fun onHighLightClick() {
                                // The host is told first, then coins are claimed for kind 4 no
                                // matter which task is highlighted.
                                customCallback?.callback(0, null)
                                mViewModel.getGoldCoins(SPUtil.getString("userID"), 4, true)
                            }
                        })
                        .show(parentFragmentManager, "quest_get_coin_guide")
                }, 500)
        })

        mViewModel.mGetCoin.observe(this,{
            // Unlike TaskDialog, this shows no reward dialog. It only signals a refresh and
            // closes.
            Bus.post("refreshParadise",true)
            dismiss()
        })
    }
}
