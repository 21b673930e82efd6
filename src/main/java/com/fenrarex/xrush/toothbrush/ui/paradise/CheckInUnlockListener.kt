/*
 * Click listener that asks the view model to unlock the star attached to a check-in. It passes the
 * stored user ID, the number 3 and the star's id, plus an error callback. If the check-in has no
 * star, the click does nothing.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.Toast
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.CheckInEntity
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.ui.dialog.FailureDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

class CheckInUnlockListener(
        private val activity: BrushTeethActivity,
        private val checkIn: CheckInEntity
) :
        View.OnClickListener {
    override fun onClick(view: View?) {
        checkIn.star?.let {
            // Inside the error lambda, `it` is the RequestException and shadows the star captured
            // by the outer let.
            activity.mViewModel.unlockItems(
                    SPUtil.getString("userID"),
                    3,
                    it.star_id
            ) { it: RequestException ->
                when (it.code) {
                    // Codes 100 and 101 show the server message in a dialog with a confirm label.
                    100, 101 ->
                        FailureDialog.newInstance(
                                activity.getString(R.string.sure),
                                null,
                                it.msg
                        )
                                .show(activity.supportFragmentManager, "FailureDialog")
                    else
                    -> {
                        // Every other error code gets a generic toast, and the exception is
                        // logged.
                        Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_SHORT).show()
                        it.printStackTrace()
                    }
                }

            }
        }
    }
}
