/*
 * Opens a full-width, two-choice dialog from the bottom for the baby's gender. The dialog is
 * stored in the activity's genderDialog field, and boy, girl and cancel listeners are attached to
 * its three buttons. The layout has generic option views, so after the dialog is shown the first
 * and second options are labelled with the boy and girl strings.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog

// 修改宝宝的性别
internal class GenderClickListener(val activity: EditBabyInfoActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.genderDialog = AlertDialog.Builder(activity)
            .setContentView(R.layout.dialog_change_layout)
            .setOnClickListener(R.id.dialog_choose_one,
                GenderBoyClickListener(this))
            .setOnClickListener(R.id.dialog_choose_two,
                GenderGirlClickListener(this))
            .setOnClickListener(R.id.dialog_cancel,
                GenderCancelClickListener(this))
            .setCancelable(true).fullWidth().formBottom(true).show()
        /**
         * 给对话框的选项填写数据
         */
        val chooseOne = activity.genderDialog.findViewById<TextView>(R.id.dialog_choose_one)
        // HandClickListener reuses this same layout with different labels, so the option text has
        // to be set here for each dialog.
        chooseOne.text = activity.getText(R.string.baby_boy)
        val chooseTwo = activity.genderDialog.findViewById<TextView>(R.id.dialog_choose_two)
        chooseTwo.text = activity.getText(R.string.baby_girl)
    }

}
