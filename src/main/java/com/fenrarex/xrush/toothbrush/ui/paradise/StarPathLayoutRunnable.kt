/*
 * Builds the curved track that the star items sit on. A quadratic curve from lower left to upper
 * right becomes a PathLayoutManager stored on the activity. Its selection callback keeps the
 * activity's current star and the unlock buttons in step with the selected item. The runnable then
 * binds the manager and adapter to the RecyclerView and adds the header and footer views once.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.graphics.Path
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.wuyr.pathlayoutmanager.PathLayoutManager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil

internal class StarPathLayoutRunnable(
    private val recyclerView: RecyclerView,
    private val activity: TreeOfWisdomActivity
) : Runnable {
    override fun run() {
        val path = Path()
        val startX: Int = DisplayUtil.dip2px(activity, 37.0f)
        // Width and height are read here, so the view must already be laid out. For example, with
        // a 1000×600 px view and 37dp as 74 px, the curve runs from (74, 526) to (926, 74).
        val startY: Int = recyclerView.getHeight() - DisplayUtil.dip2px(activity, 37.0f)
        val stopX: Int = recyclerView.getWidth() - DisplayUtil.dip2px(activity, 37.0f)
        val stopY: Int = DisplayUtil.dip2px(activity, 37.0f)
        val controlX: Int = DisplayUtil.dip2px(activity, 250.0f)
        val controlY: Int = DisplayUtil.dip2px(activity, 150.0f)
        path.moveTo(startX.toFloat(), startY.toFloat())
        path.quadTo(
            controlX.toFloat(),
            controlY.toFloat(),
            stopX.toFloat(),
            stopY.toFloat()
        )
        //路径起点在底部左侧，终点在顶部右侧，
        //二阶贝塞尔曲线的控制点决定ui的弧度
        activity.manager = PathLayoutManager(path, DisplayUtil.dip2px(activity, 180.0f))
        activity.manager.setScrollMode(0)  //滚动的模式
        activity.manager.setOrientation(RecyclerView.HORIZONTAL) //滚动的方向（水平、垂直）
        activity.manager.setItemScaleRatio(0.5f, 0f, 0.8f, 0.5f, 0.5f, 1f) //这一行是中心屏的显示效果
        activity.manager.setAutoSelect(true) //开启自动选择
        activity.manager.setItemDirectionFixed(true) //固定item方向
        activity.manager.setFlingEnable(false) //关闭惯性滚动
        activity.manager.setOnItemSelectedListener(object : PathLayoutManager.OnItemSelectedListener {
            override fun onSelected(position: Int) {
                activity.starIndex = position
                try {
                    // Positions include the header view, so position 1 maps to data item 0. Any
                    // failure in the lookup or the loop is caught and shown as a data error toast.
                    activity.currentStar = activity.mStartAdapter.getItem(activity.starIndex - 1)
                    for (starInfo in activity.mStartAdapter.data) {
                        if (activity.currentStar != starInfo) {
                            starInfo.showUnlockBtn = false
                        } else {
                            // Only the selected star can show its unlock button, and only while
                            // isLock is false; every other star's button is hidden.
                            starInfo.showUnlockBtn = !starInfo.isLock
                        }
                    }
                    activity.mStartAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    Toast.makeText(activity, R.string.data_error, Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
        })
        recyclerView.layoutManager = activity.manager
        recyclerView.adapter = activity.mStartAdapter
        // Checking the counts first stops repeated runs from stacking extra header or footer
        // views.
        if (activity.mStartAdapter.headerLayoutCount == 0) {
            activity.addHeaderViewLayout()
        }
        if (activity.mStartAdapter.footerLayoutCount == 0) {
            activity.addFooterViewLayout()
        }
    }
}
