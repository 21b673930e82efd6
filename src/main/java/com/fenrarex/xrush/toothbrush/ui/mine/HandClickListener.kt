/*
 * Opens a full-width dialog from the bottom asking whether the baby is left- or right-handed. It
 * is stored in the activity's handDialog field so the option and cancel listeners can dismiss it.
 * It reuses the generic two-choice layout also used for gender, so once shown, the first option
 * gets the left-hand label and the second gets the right-hand label.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog

// 修改左右习惯
class HandClickListener internal constructor(val activity: EditBabyInfoActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The option lookups below read the dialog through activity.handDialog, so it must be
        // assigned first.
        activity.handDialog = AlertDialog.Builder(activity)
            .setContentView(R.layout.dialog_change_layout)
            .setOnClickListener(R.id.dialog_choose_one, HandLeftClickListener(this))
            .setOnClickListener(R.id.dialog_choose_two, HandRightClickListener(this))
            .setOnClickListener(R.id.dialog_cancel, HandCancelClickListener(this))
            .setCancelable(true).fullWidth().formBottom(true).show()
        /**
         * 给对话框的选项填写数据
         */
        val chooseOne =
           activity. handDialog.findViewById<TextView>(R.id.dialog_choose_one)
        chooseOne.text = activity.getText(R.string.left_hand)
        val chooseTwo =
          activity.  handDialog.findViewById<TextView>(R.id.dialog_choose_two)
        chooseTwo.text = activity.getText(R.string.right_hand)
    }
}
