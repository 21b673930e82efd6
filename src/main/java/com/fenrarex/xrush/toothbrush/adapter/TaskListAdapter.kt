/*
 * Binds each task row: every row starts out in a completed look, and then the task kind and its
 * counters decide the button text, the button image, whether the overlay and progress count show,
 * and which callback a tap on the row background sends. The five callbacks reach whatever
 * `TaskCallBack` was last set through `setCallback`. Until one is set, taps do nothing.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.TaskEntity

class TaskListAdapter(layoutId: Int = R.layout.item_task_list_layout) : BaseQuickAdapter<TaskEntity.Task, BaseViewHolder>(layoutId) {
    /**
     * Stays null until `setCallback` runs. The safe calls in the listeners then do nothing.
     */
    private var callBack: TaskCallBack? = null
    /**
     * The layout is recycled, so the listener, overlay, count and button text are reset before the
     * kind-specific branches run. Each branch only switches on the parts it needs. A kind other
     * than 1, 2 or 3, or a finished task, keeps the completed look with no listener.
     */
    override fun convert(helper: BaseViewHolder, item: TaskEntity.Task) {
        helper.setText(R.id.title, item.taskTitle)
        // `Color.parseColor` throws `IllegalArgumentException` when `fontColor` is not a colour
        // string it can parse.
        helper.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.parseColor(item.fontColor))
        helper.setText(R.id.times_tv, item.taskGold.toString())
        helper.itemView.findViewById<TextView>(R.id.times_count_tv).setTextColor(Color.parseColor(item.fontColor))
        Glide.with(mContext).load(item.taskBg).into(helper.itemView.findViewById<ImageView>(R.id.bg))
        Glide.with(mContext).load(item.taskImg).into(helper.itemView.findViewById<ImageView>(R.id.avatar))
        // Clears a listener left by the row's previous task, so a completed task cannot fire
        // another task's callback.
        helper.itemView.findViewById<ImageView>(R.id.bg).setOnClickListener(null)
        // With `setGone` false the view is GONE and with true it is VISIBLE. These two lines hide
        // the overlay and the count by default.
        helper.setGone(R.id.mask, false)
        helper.setGone(R.id.txt_task_count, false)
        // For example, `taskTimes` 2 and `taskTotal` 5 give "2/5".
        helper.setText(R.id.txt_task_count, item.taskTimes.toString() + "/" + item.taskTotal)
        helper.setText(R.id.btn_tv, R.string.completed)
        when (item.taskKind) {
            1 -> {
                // An unclaimed share reward comes before the progress check. The row offers the
                // coin even when the share count is already full.
                if (item.getGoldShare == 1) {
                    helper.setGone(R.id.mask, true)
                    helper.setGone(R.id.txt_task_count, true)
                    helper.setText(R.id.btn_tv, R.string.receive_coin)
                    Glide.with(mContext).load(item.buttonBg).into(helper.itemView.findViewById<ImageView>(R.id.btn_bg))
                    helper.itemView.findViewById<ImageView>(R.id.bg).setOnClickListener {
                        callBack?.getShareCoin(item)
                    }
                } else {
                    // With 5 of 5 done, neither the button nor a listener is set, so the row stays
                    // completed.
                    if (item.taskTimes < item.taskTotal) {
                        helper.setGone(R.id.mask, true)
                        helper.setGone(R.id.txt_task_count, true)
                        helper.setText(R.id.btn_tv, item.taskButton)
                        Glide.with(mContext).load(item.buttonBg).into(helper.itemView.findViewById<ImageView>(R.id.btn_bg))
                        helper.itemView.findViewById<ImageView>(R.id.bg).setOnClickListener {
                            callBack?.goToShare(item)
                        }
                    }
                }
            }
            2 -> {
                if (item.taskTimes < item.taskTotal) {
                    helper.setGone(R.id.mask, true)
                    helper.setGone(R.id.txt_task_count, true)
                    Glide.with(mContext).load(item.buttonBg).into(helper.itemView.findViewById<ImageView>(R.id.btn_bg))
                    helper.setText(R.id.btn_tv, item.taskButton)
                    helper.itemView.findViewById<ImageView>(R.id.bg).setOnClickListener {
                        callBack?.goToAnswer(item)
                    }
                }
            }
            3 -> {
                // The `getGoldUnlock` check below runs after this one. When both are true, its
                // text and listener replace the locked ones.
                if (item.taskTimes == 0) {
                    helper.setGone(R.id.mask, true)
                    Glide.with(mContext).load(item.buttonBg).into(helper.itemView.findViewById<ImageView>(R.id.btn_bg))
                    helper.setText(R.id.btn_tv, R.string.locked)
                    helper.itemView.findViewById<ImageView>(R.id.bg).setOnClickListener {
                        callBack?.goToUnlock(item)
                    }
                }
                if (item.getGoldUnlock == 1) {
                    helper.setGone(R.id.mask, true)
                    Glide.with(mContext).load(item.buttonBg).into(helper.itemView.findViewById<ImageView>(R.id.btn_bg))
                    helper.setText(R.id.btn_tv, R.string.receive_coin)
                    helper.itemView.findViewById<ImageView>(R.id.bg).setOnClickListener {
                        callBack?.getUnlockCoin(item)
                    }
                }
                // Unlock tasks never show a progress count, whichever branch above ran.
                helper.setGone(R.id.txt_task_count, false)
            }
        }
    }

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    fun setCallback(callback: TaskCallBack): TaskListAdapter {
        this.callBack = callback
        return this
    }

    interface TaskCallBack {
        fun goToShare(task: TaskEntity.Task)
        fun goToAnswer(task: TaskEntity.Task)
        fun goToUnlock(task: TaskEntity.Task)
        fun getShareCoin(task: TaskEntity.Task)
        fun getUnlockCoin(task: TaskEntity.Task)
    }
}
