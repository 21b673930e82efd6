/*
 * Closes the name-editing dialog held in the activity's nameDialog field and leaves the shown name
 * unchanged.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View

// 点击取消宝宝名字
internal class NameCancelClickListener(private val nameListener: NameClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        nameListener.activity.nameDialog.dismiss()
    }

}
