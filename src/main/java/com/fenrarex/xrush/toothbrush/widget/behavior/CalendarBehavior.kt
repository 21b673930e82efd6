package com.fenrarex.xrush.toothbrush.widget.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

/**
 * 放在日历下方的内容上：日历是 CoordinatorLayout 的第一个子 View，高度被平分成若干行。
 * 内容上滑时先盖住日历，日历只上移到本周那一行，最后只留下这一行；下拉到顶时再展开。
 */
class CalendarBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrs) {
    private var rows = 1
    private var weekOfMonth = 1
    private var row = 0

    fun seSplitEqually(rows: Int) {
        this.rows = maxOf(rows, 1)
    }

    fun setWeekOfMonth(weekOfMonth: Int) {
        this.weekOfMonth = weekOfMonth
    }

    /** 最多可折叠的行数 */
    fun setRow(row: Int) {
        this.row = row
    }

    private fun calendar(parent: CoordinatorLayout): View = parent.getChildAt(0)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View) =
        dependency === calendar(parent)

    override fun onMeasureChild(parent: CoordinatorLayout, child: View, widthSpec: Int, widthUsed: Int, heightSpec: Int, heightUsed: Int): Boolean {
        parent.onMeasureChild(child, widthSpec, widthUsed, heightSpec, heightUsed + calendar(parent).measuredHeight / rows)
        return true
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        child.offsetTopAndBottom(calendar(parent).bottom - child.top)
        return true
    }

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int) =
        axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedPreScroll(parent: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (dy < 0 && target.canScrollVertically(-1)) return
        val calendar = calendar(parent)
        val rowHeight = calendar.height / rows
        val y = (child.translationY - dy).coerceIn(-minOf(row, rows - 1) * rowHeight.toFloat(), 0f)
        consumed[1] = (child.translationY - y).toInt()
        child.translationY = y
        calendar.translationY = maxOf(y, -(weekOfMonth - 1) * rowHeight.toFloat())
    }
}
