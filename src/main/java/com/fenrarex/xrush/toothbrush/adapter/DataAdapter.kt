/*
 * Shows a count in each row and sets its DataItemView state from the row's position against
 * TimeUtils.isWhichDay() and TimeUtils.getDay(), highlighting the row stored by setClickPosition.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils
import com.fenrarex.xrush.toothbrush.widget.DataItemView

class DataAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_main_layout) :
    BaseQuickAdapter<Int, BaseViewHolder>(layoutResId) {

    private var clickPosition = -1

    override fun convert(helper: BaseViewHolder, item: Int) {
        //未来天
        if (helper.adapterPosition < 0 || helper.adapterPosition < TimeUtils.isWhichDay()) {
            helper.getView<DataItemView>(R.id.civ).invalidateView(10)
        } else if (helper.adapterPosition in TimeUtils.isWhichDay() until itemCount) {
            // With isWhichDay() = 2 and getDay() = 4, positions 2 to 5 get 0, or 1 if clicked, and
            // position 6 onward gets 2.
            if (helper.adapterPosition < TimeUtils.isWhichDay() + TimeUtils.getDay()) {
                //非最后一个
                if (clickPosition == helper.adapterPosition)
                    helper.getView<DataItemView>(R.id.civ).invalidateView(1)
                else
                    helper.getView<DataItemView>(R.id.civ).invalidateView(0)

            } else {
                helper.getView<DataItemView>(R.id.civ).invalidateView(2)
            }
        }
        helper.itemView.findViewById<TextView>(R.id.tooth_count).text = "$item"

    }
    fun setClickPosition(clickPosition:Int){
        // This only stores the value, and rows show it the next time they are bound; the initial
        // -1 matches no row.
        this.clickPosition = clickPosition
    }


}
