/*
 * Handles the girl option of the gender dialog. It writes the baby_girl label into gender_tv,
 * which save maps to sex 1, then dismisses the activity's genderDialog.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R

internal class GenderGirlClickListener(private val owner: GenderClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity.findViewById<TextView>(R.id.gender_tv).setText(owner.activity.getText(R.string.baby_girl))
        owner.activity.genderDialog.dismiss()
    }

}
