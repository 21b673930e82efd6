/*
 * Rebuilds DataActivity's month grid from each DataInfoEntity and selects today by reusing the
 * day-click logic.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.bean.DataInfoEntity
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 本月刷牙数据：toothInfo 按日期从 1 号排起，每天的刷牙次数填进月历，默认显示今天；
 * toothexchange：status 为需提醒换牙刷，已用天数 hasused 达到 expire 为已过期
 */
class DataInfoObserver(private val activity: DataActivity) : Observer<DataInfoEntity> {
    override fun onChanged(entity: DataInfoEntity) {
        activity.mToothInfo.clear()
        activity.mToothInfo.addAll(entity.toothInfo)
        val blank = TimeUtils.isWhichDay()
        // One cell for each leading blank plus one for each day of the month. Cell i shows
        // toothInfo[i - blank], and blanks and days without data show 0; 3 blanks and 30 days give
        // 33 cells.
        activity.dayToothCounts = MutableList(blank + TimeUtils.getCurrentMonthDay()) {
            entity.toothInfo.getOrNull(it - blank)?.toothCount ?: 0
        }
        activity.mDataAdapter.setNewData(activity.dayToothCounts)
        // Today sits at position blank + day - 1: with 3 blanks, day 5 is position 7.
        DayItemClickListener(activity.mDataAdapter, activity)
            .onItemClick(activity.mDataAdapter, activity.civ, blank + TimeUtils.getDay() - 1)
        entity.toothexchange.run {
            if (status) activity.showSettingToothTimeDialog(if (hasused >= expire) 0 else 1)
        }
    }
}
