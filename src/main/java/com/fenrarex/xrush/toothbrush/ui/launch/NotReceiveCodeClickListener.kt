/*
 * Opens a full-width dialog explaining what to do when no verification code arrives. The dialog is
 * kept on the activity so its own click handler can dismiss it.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog

class NotReceiveCodeClickListener(private val activity: LoginActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.notReceiveCodeDialog = AlertDialog.Builder(activity)
                .setContentView(R.layout.dialog_not_receive_code_layout)
                .setOnClickListener(R.id.not_receive_code_layout,object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The dialog is read back from the activity field, which the show() result
                        // above has already assigned.
                        activity.notReceiveCodeDialog.dismiss()
                    }
                })
                .fullWidth()
                .show()
    }
}
