/*
 * Handles the answer screen's main button, using its current label as the state. On "Continue" it
 * shows a tip dialog that finishes the activity once questionCount is at or below zero; otherwise
 * it sets the button tag to 2 and calls randomRequest. On "receive" it asks the view model for
 * gold coins with the stored "userID" and taskKind. Any other label does nothing.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.TextView

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.ui.dialog.TipsDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

class AnswerClickListener(private val activity: AnswerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.findViewById<TextView>(R.id.bt).text.toString() == activity.getString(R.string.Continue)) {
            if(activity.questionCount <=0) {
                val content = activity.getString(R.string.out_of_answer)
                TipsDialog.newInstance(content).setCallback(object : TipsDialog.OnTipsClick {
                    override fun onTipsClick() {
                        activity.finish()
                    }
                }).show(activity.supportFragmentManager, "TipsDialog")
            }else{
                activity.findViewById<TextView>(R.id.bt).tag = 2
                activity.randomRequest()
            }
        } else {
            if (activity.findViewById<TextView>(R.id.bt).text.toString() == activity.getString(R.string.receive)) {
                activity.mViewModel.getGoldCoins(SPUtil.getString("userID"), activity.taskKind, true)
            }
        }
    }
}
