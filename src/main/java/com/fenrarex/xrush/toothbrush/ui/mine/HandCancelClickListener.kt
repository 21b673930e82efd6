/*
 * Dismisses the handedness dialog that HandClickListener stored in the activity's handDialog
 * field.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View

// 选择左右习惯-取消
class HandCancelClickListener internal constructor(private val handListener: HandClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        handListener.activity.    handDialog.dismiss()
    }
}
