/*
 * Shows the user's task list in a dialog 60% of the screen tall and turns taps on task rows into
 * view-model calls or screen changes. startObserve requests the task list and the share image,
 * then reacts to results: a new list refills the adapter, a status change either claims coins for
 * task 3 or reloads the list, and a coin grant reloads the list and opens a reward dialog. Share
 * events from the event bus report a status change for task 1, which feeds the same status
 * observer. The share image is kept in shareBg for later share dialogs.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.TaskListAdapter
import com.fenrarex.xrush.toothbrush.bean.ShareBgEntity
import com.fenrarex.xrush.toothbrush.bean.TaskEntity
import com.fenrarex.xrush.toothbrush.ui.paradise.AnswerActivity
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.AnswerViewMode
import org.jetbrains.anko.startActivity

/**
 * 任务列表
 */
class TaskDialog : BaseVMDialogFragment<AnswerViewMode>() {
    companion object {
        fun newInstance(args: Bundle? = null): TaskDialog {
            val fragment = TaskDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null until mShareBg emits, so a share tap before then passes null to ShareDialog.
     */
    private var shareBg: ShareBgEntity? = null

    private val taskAdapter: TaskListAdapter by lazy { TaskListAdapter() }

    override fun getHeight(): Int {
        // Throws if the fragment has no context. For example, a 2000 px tall screen gives 1200.
        return (DisplayUtil.getScreenHeight(context!!) * 0.6).toInt()
    }

    override fun initView() {
        requireView()
            .findViewById<TextView>(R.id.title)
            .setOnClickListener {
                TipsDialog.newInstance(getString(R.string.des_for_task)).show(parentFragmentManager, "TaskDialog")
            }

        requireView()
            .findViewById<RecyclerView>(R.id.rv)
            .layoutManager = LinearLayoutManager(context)

        // The value assigned to adapter is the result of setCallback called on taskAdapter, so the
        // callback is attached before the RecyclerView gets the adapter.
        requireView()
            .findViewById<RecyclerView>(R.id.rv)
            .adapter = taskAdapter
            .setCallback(object : TaskListAdapter.TaskCallBack {
                override fun getShareCoin(item: TaskEntity.Task) {
                    // Claims coins for this task's kind directly. The reward comes back through
                    // mGetCoin.
                    mViewModel.getGoldCoins(SPUtil.getString("userID"), item.taskKind, true)
                }

                override fun goToShare(item: TaskEntity.Task) {
                    ShareDialog.newInstance(shareBg).show(parentFragmentManager, "ShareDialog")
                }

                override fun goToAnswer(item: TaskEntity.Task) {
                    // Passes gold, id and kind as extras, then closes this dialog so the answer
                    // screen takes over.
                    context?.startActivity<AnswerActivity>(
                        "task_gold" to item.taskGold,
                        "task_id" to item.taskId,
                        "task_kind" to item.taskKind
                    )
                    dismiss()
                }

                override fun getUnlockCoin(item: TaskEntity.Task) {
                    // The result comes back through mChangeTaskStatus, which decides whether to
                    // claim coins or reload the list.
                    mViewModel.changeTaskStatus(SPUtil.getString("userID"), item.taskId)
                }

                override fun goToUnlock(item: TaskEntity.Task) {
                    dismiss()
                }
            })
    }

    override fun initData() {

        //分享到微信事件
        LiveEventBus.get("share_dialog_wx", String::class.java).observe(this, {
            // Both share channels report the same status change with task id 1 and ignore the
            // string payload.
            mViewModel.changeTaskStatus(SPUtil.getString("userID"), 1)
        })

        //分享到朋友圈事件
        LiveEventBus.get("share_dialog_pyq", String::class.java).observe(this, {
            mViewModel.changeTaskStatus(SPUtil.getString("userID"), 1)
        })
    }

    override fun layoutId(): Int = R.layout.fragment_dialog_task


    override fun startObserve() {
        super.startObserve()

        //获取任务列表
        mViewModel.taskItems(SPUtil.getString("userID"))
        //获取分享图片
        mViewModel.shareBg()

        mViewModel.mTaskItem.observe(this, {
            taskAdapter.setNewData(it.taskList)
            taskAdapter.notifyDataSetChanged()
        })

        mViewModel.mChangeTaskStatus.observe(this, {
            // Task 3 claims its coins right after its status changes. Any other id only reloads
            // the list so the rows show the new status.
            if (it.taskId == 3) {
                mViewModel.getGoldCoins(SPUtil.getString("userID"), 3, true)
            } else {
                //获取任务列表
                mViewModel.taskItems(SPUtil.getString("userID"))
            }
        })

        mViewModel.mGetCoin.observe(this, {
            // Reloads the list so the claimed task's row is refreshed behind the reward dialog.
            mViewModel.taskItems(SPUtil.getString("userID"))
            ReceiveCoinWithAnimationDialog.newInstance(it.increasedGoldCoins)
                .setCallBack(object : ReceiveCoinDialog.OnBtnClick {
                    override fun onConfirmClick() {
                        // Only the confirm button tells refreshParadise listeners to reload.
                        LiveEventBus.get("refreshParadise", Boolean::class.javaObjectType).post(true)
                    }
                })
                .show(parentFragmentManager, "ReceiveCoinDialog")
        })

        mViewModel.mShareBg.observe(this, {
            this.shareBg = it
        })
    }
}
