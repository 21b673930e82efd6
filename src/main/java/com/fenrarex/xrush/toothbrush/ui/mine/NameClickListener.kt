/*
 * Opens a full-width dialog for editing the baby's name and stores it in the activity's nameDialog
 * field. The confirm and cancel listeners read and dismiss the dialog through that field. Unlike
 * the other pickers, this dialog is not set to open from the bottom.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog

// 点击宝宝名称
internal class NameClickListener(val activity: EditBabyInfoActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.nameDialog = AlertDialog.Builder(activity)
            .setContentView(R.layout.dialog_edit_baby_name)
            .setOnClickListener(R.id.name_confirm_tv,
                NameConfirmClickListener(this))
            .setOnClickListener(R.id.cancel_tv,
                NameCancelClickListener(this)).setCancelable(true).fullWidth().show()
    }

}
