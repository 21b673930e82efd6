/*
 * Puts the left-hand label into the activity's hand_tv text and then closes the handedness dialog.
 * The choice is kept only as that displayed text.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R

// 选择左右习惯-左
class HandLeftClickListener internal constructor(private val handListener: HandClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val babyHand =handListener.activity.    findViewById<TextView>(R.id.hand_tv)
        babyHand.text = handListener.activity.getText(R.string.left_hand)
        handListener.activity.handDialog.dismiss()
    }
}
