package com.fenrarex.xrush.toothbrush.widget

import android.view.View
import android.view.ViewGroup

import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil

/**
 * 画廊卡片边距：第一张和最后一张卡片留出两侧空白，使其也能停在中间
 */
class MeasureHelper {
    fun onBindViewHolder(itemView: View, position: Int, itemCount: Int) {
        val side = DisplayUtil.dip2px(itemView.context, 140f)
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = if (position == 0) side else 0
            rightMargin = if (position == itemCount - 1) side else 0
        }
    }
}
