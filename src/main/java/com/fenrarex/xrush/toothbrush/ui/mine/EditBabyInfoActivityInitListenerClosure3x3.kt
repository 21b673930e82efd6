package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View

internal class EditBabyInfoActivityInitListenerClosure3x3(private val owner: EditBabyInfoActivityInitListenerClosure3) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity.genderDialog.dismiss()
    }
}
