/*
 * Closes the birth-date dialog that BirthClickListener stored in the activity's birthDialog field,
 * reaching the activity through that listener.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View

// 选择生日-取消
internal class BirthCancelClickListener(private val birthListener: BirthClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        birthListener.activity.birthDialog.dismiss()
    }
}
