/*
 * Opens a full-width dialog from the bottom for picking the baby's birth year and month. The
 * dialog is stored in the activity's birthDialog field so that the cancel listener can dismiss it
 * later. Once it is shown, the year and month wheels inside it are filled. Each wheel gets a
 * select listener that writes the picked value back to the activity and to its birth-date text.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils
import com.fenrarex.xrush.toothbrush.widget.WheelView

// 修改宝宝生日
internal class BirthClickListener(val activity: EditBabyInfoActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The wheels below are looked up through activity.birthDialog, so this assignment has to
        // happen first.
        activity.birthDialog = AlertDialog.Builder(activity)
            .setContentView(R.layout.dialog_select_baby_birth)
            .setOnClickListener(R.id.dialog_cancel,
                BirthCancelClickListener(this))
            .setCancelable(true).fullWidth().formBottom(true).show()
        /**
         * 获取年份和月份选择器
         */
        val yearWl = activity.birthDialog.findViewById<WheelView>(R.id.year_wl)
        val monthWl = activity.birthDialog.findViewById<WheelView>(R.id.month_wl)
        /**
         * 为年份和月份选择器填充数据
         */
        yearWl.setData(TimeUtils.getItemList(1))
        monthWl.setData(TimeUtils.getItemList(2))

        /**
         * 为年份和月份选择器添加监听器
         */
        yearWl.setOnSelectListener(BirthYearSelectListener(this))
        monthWl.setOnSelectListener(BirthMonthSelectListener(this))
    }
}
