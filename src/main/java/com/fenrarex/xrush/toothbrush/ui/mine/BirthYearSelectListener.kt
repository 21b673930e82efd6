/*
 * Handles a year pick. The birth-date text is set to the first four characters of the wheel item,
 * a dash, and the stored month.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.widget.WheelView

// 选择生日-年
internal class BirthYearSelectListener(private val birthListener: BirthClickListener) :
    WheelView.SelectListener {
    override fun onSelect(index: Int, text: String) {
        // If no month has been picked yet, "12" is used as the month.
        if (birthListener.activity.babyBirthToMoth.isEmpty()) {
            birthListener.activity.babyBirthToMoth = "12"
        }
        val babyBirthTv = birthListener.activity.findViewById<TextView>(R.id.date_birth_tv)

        babyBirthTv.text = text.substring(0, 4) + "-" + birthListener.activity.babyBirthToMoth
        // The dash is saved together with the year, so the month listener can append the month
        // directly.
        birthListener.activity.babyBirthToYear = text.substring(0, 4) + "-"
    }
}
