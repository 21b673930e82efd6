package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 画廊式横向列表：离中间越远的卡片越小
 */
class GalleryManager(context: Context, orientation: Int, reverse: Boolean) :
    LinearLayoutManager(context, orientation, reverse) {

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        scaleChildren()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        scaleChildren()
        return scrolled
    }

    private fun scaleChildren() {
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val offset = abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - width / 2f)
            child.scaleX = 1 - 0.2f * minOf(offset / width, 1f)
            child.scaleY = child.scaleX
        }
    }
}
