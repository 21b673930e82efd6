/*
 * Handles a finished registration for BindPhoneActivity. It saves the returned user_id under
 * "userID" and shows a full-width success dialog on the activity, then starts the dialog's
 * check-mark animation. One second later it posts RegisterSuccessRunnable with the activity.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.os.Handler
import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.RegisterTypeEntity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.RightMarkView

internal class BindPhoneRegisterObserver(private val activity: BindPhoneActivity) : Observer<RegisterTypeEntity> {
    override fun onChanged(entity: RegisterTypeEntity?) {
        SPUtil.saveValue("userID", entity!!.user_id)
        // The dialog is stored in the activity's registeredDialog field instead of a local
        // variable, so the activity keeps a reference to it.
        activity.registeredDialog = AlertDialog.Builder(activity)
                .setContentView(R.layout.dialog_register_make_view_layout)
                .fullWidth()
                .show()
        activity.registeredDialog.findViewById<RightMarkView>(R.id.rmv).startAnimator()
        Handler().postDelayed(RegisterSuccessRunnable(activity), 1000)
    }
}
