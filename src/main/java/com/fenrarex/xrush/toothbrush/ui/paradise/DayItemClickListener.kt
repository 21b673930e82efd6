/*
 * Click handler for the month grid. It maps a cell to a day index and updates DataActivity's
 * selection, day figures, smile and detail.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenrarex.xrush.toothbrush.adapter.DataAdapter
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils

/**
 * 点击月历中的某一天（月初空白格和未来天不响应），显示当天的刷牙数据
 */
class DayItemClickListener(private val adapter: DataAdapter, private val activity: DataActivity) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(a: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val index = position - TimeUtils.isWhichDay()
        // Rejects leading blanks, days after today and days without data. With 3 blanks and today
        // the 5th, positions 3 to 7 pass.
        if (index < 0 || index >= TimeUtils.getDay() || index >= activity.mToothInfo.size) return
        adapter.setClickPosition(position)
        adapter.notifyDataSetChanged()
        activity.selectedIndex = index
        activity.setDayBrushingData(index)
        activity.smileChange(activity.mToothInfo[index].toothCount)
        activity.showBrushDetail(index)
    }
}
