/*
 * Sets the CheckInItemView state of each check-in row from its position against
 * TimeUtils.isWhichDay() and TimeUtils.getDay(), and from the PunchRecord's toothCount and its
 * morning and evening punches. Rows before isWhichDay() get a fixed state. Counted rows get a
 * state from their punches, and the last counted row passes a different flag.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.util.Log
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.PunchRecord
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils
import com.fenrarex.xrush.toothbrush.widget.CheckInItemView

class CivAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_check_in_layout) :
    BaseQuickAdapter<PunchRecord, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: PunchRecord) {
        //未来天
        Log.d("cxx", "${helper.adapterPosition}  ${TimeUtils.isWhichDay()} ${TimeUtils.getDay()}")
        // With isWhichDay() = 3 and getDay() = 5, positions 0 to 2 land here, 3 to 6 are earlier
        // counted rows, 7 is the last counted row, and 8 onward get 9.
        if (helper.adapterPosition < 0 || helper.adapterPosition < TimeUtils.isWhichDay()) {
            helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(10, false)
        } else if (helper.adapterPosition in TimeUtils.isWhichDay() until itemCount) {
            if (helper.adapterPosition < TimeUtils.isWhichDay() + TimeUtils.getDay() - 1) {
                //非最后一个
                when (item.toothCount) {
                    0 -> {
                        //0次
                        helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(-1, false)
                    }
                    1 -> {
                        //1次
                        helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(if (item.punchMorning != 1) 4 else 96, false)

                    }
                    else -> {
                        // Two or more punches give 1 only when both morning and evening are set;
                        // otherwise they fall back to the same 4 or 96 choice as a single punch.
                        if (item.punchMorning == 1 && item.punchEvening == 1)
                        //2次
                            helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(1, false)
                        else {
                            helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(if (item.punchMorning != 1) 4 else 96, false)
                        }
                    }
                }
            } else if (helper.adapterPosition == TimeUtils.isWhichDay() + TimeUtils.getDay() - 1) {
                //今天
                when (item.toothCount) {
                    0 -> {
                        //0次
                        helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(-2, true)
                    }
                    1 -> {
                        //1次
                        helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(if (item.punchMorning != 1) 4 else 96, true)

                    }
                    else -> {
                        if (item.punchMorning == 1 && item.punchEvening == 1)
                        //2次
                            helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(1, true)
                        else{
                            helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(if (item.punchMorning != 1) 4 else 96, true)
                        }
                    }
                }

            } else {
                helper.getView<CheckInItemView>(R.id.civ).startRunAcrAnim(9, false)
            }
        }
        if (helper.adapterPosition >= TimeUtils.isWhichDay()) {
            // Labels count from 1 at isWhichDay(), so position 5 with isWhichDay() = 3 shows "3";
            // rows before it are given no label here.
            helper.itemView.findViewById<TextView>(R.id.data).text = "${helper.adapterPosition - TimeUtils.isWhichDay() + 1}"
        }

    }


}
