/*
 * Grid layout manager that turns off its RecyclerView's vertical scrolling and nested scrolling,
 * so only an enclosing container scrolls the grid.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 刷牙记录月历：每行 spanCount 天，整月一次排开，滚动和折叠交给外层（sv / bl）
 */
class DayLayoutManager(recyclerView: RecyclerView, context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    init {
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun canScrollVertically() = false
}
