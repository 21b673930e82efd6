/*
 * Copies the text typed into the name dialog's field into the activity's baby-name text, then
 * dismisses the dialog.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R

// 点击确定宝宝名字
internal class NameConfirmClickListener(private val nameListener: NameClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val tvName = nameListener.activity.findViewById<TextView>(R.id.baby_name_tv)
        val et = nameListener.activity.nameDialog.findViewById<EditText>(R.id.name)
        // The text is copied exactly as typed, so an empty field clears the shown name.
        tvName.text = et.text.toString()
        nameListener.activity.nameDialog.dismiss()
    }
}
