/*
 * Reacts to a successful login result. It shows a success dialog with a check-mark animation, then
 * after one second routes the user by the is_info flag and stores the user id in preferences.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.content.Intent
import android.os.Handler
import android.widget.TextView
import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.LoginEntity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.initJPush
import com.fenrarex.xrush.toothbrush.widget.RightMarkView
import org.jetbrains.anko.intentFor

class RegisterObserver(private val activity: LoginActivity): Observer<LoginEntity> {
    override fun onChanged(t: LoginEntity) {
        activity.registeredDialog = AlertDialog.Builder(activity)
                .setContentView(R.layout.dialog_register_make_view_layout)
                .fullWidth()
                .show()
        // The tip text and the RightMarkView are looked up inside the dialog, so it must already
        // be shown.
        activity.registeredDialog.findViewById<TextView>(R.id.tip).text=activity.
                resources.getText(R.string.login_successful)
        activity.registeredDialog.findViewById<RightMarkView>(R.id.rmv).startAnimator()
        // The one-second delay lets the check-mark animation play before the user is navigated
        // away.
        Handler().postDelayed({
            // The dialog is only dismissed if the activity still exists, since it may have been
            // destroyed during the delay.
            if (!activity.isDestroyed) activity.registeredDialog.dismiss()
            when(t.is_info){
                1 -> {//跳转到天堂界面
                    // JPush is initialised here only when "launch" was already true from an
                    // earlier login. The flag is set to true after navigation.
                    if (SPUtil.getBoolean("launch"))
                        activity.applicationContext.initJPush()
                    activity.startActivity(Intent(activity,ParadiseActivity::class.java))
                    activity.finish()
                    activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
                    SPUtil.saveValue("launch",true)
                    SPUtil.saveValue("Guide",true)
                }
                0 -> {//跳转到完善信息页面
                    val intent = activity.intentFor<PerfectInformationActivity>()
                    // NEW_TASK together with CLEAR_TASK removes the login screen and everything
                    // under it from the task, so finish() is not called on this path.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                }
            }
            // The user id is saved for both values of is_info, and also when is_info is neither 0
            // nor 1.
            SPUtil.saveValue("userID",t.user_id)
        },1000)
    }
}
