/*
 * Closes the activity's genderDialog through the owning GenderClickListener and leaves gender_tv
 * unchanged.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View

internal class GenderCancelClickListener(private val owner: GenderClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity.genderDialog.dismiss()
    }
}
