/*
 * Handles a month pick. The birth-date text is set to the stored year prefix followed by the
 * picked month, and the month is kept for the year listener to reuse.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.widget.WheelView

// 选择生日-月
internal class BirthMonthSelectListener(private val birthListener: BirthClickListener) :
    WheelView.SelectListener {
    override fun onSelect(index: Int, text: String) {
        // If no year has been picked yet, a default year prefix ending in a dash is used, so the
        // text still reads year-dash-month.
        if (birthListener.activity.babyBirthToYear.isEmpty()) {
            birthListener.activity.babyBirthToYear = "2019-"
        }
        val babyBirthTv = birthListener.activity.findViewById<TextView>(R.id.date_birth_tv)
        // The month is the first two characters of the wheel item, and substring throws if the
        // item is shorter than that.
        babyBirthTv.text =
            birthListener.activity.babyBirthToYear + (text.substring(0,2))
        birthListener.activity.babyBirthToMoth = text.substring(0, 2)
    }
}
