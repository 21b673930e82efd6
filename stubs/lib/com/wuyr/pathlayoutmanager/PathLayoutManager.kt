// Stand-in for PathLayoutManager (com.wuyr.pathlayoutmanager), not served by Maven Central: lays item i
// at distance i * itemOffset - scroll along a Path (measured on its Path.approximate polyline), scrolled along
// it by the user. Scroll mode 0 keeps the items between the path's ends; any other mode lets the first and last
// items reach the path's middle. With auto-select, scrolling settles with the item nearest the middle there,
// then reports it.
package com.wuyr.pathlayoutmanager

import android.graphics.Path
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt

class PathLayoutManager(path: Path?, private val itemOffset: Int) : RecyclerView.LayoutManager() {

    interface OnItemSelectedListener {
        fun onSelected(position: Int)
    }

    // the path as a polyline (Path.approximate): each point's x, y and distance along the path
    private val points = (path ?: Path()).approximate(0.5f)
    private val xs = FloatArray(points.size / 3) { points[3 * it + 1] }
    private val ys = FloatArray(points.size / 3) { points[3 * it + 2] }
    private val ds = FloatArray(xs.size).also { for (i in 1 until it.size) it[i] = it[i - 1] + hypot(xs[i] - xs[i - 1], ys[i] - ys[i - 1]) }
    private val length = ds.lastOrNull() ?: 0f
    private var offset = 0f
    private var scrollMode = 0
    private var orientation = RecyclerView.HORIZONTAL
    private var scaleRatio = FloatArray(0)
    private var autoSelect = false
    private var directionFixed = false
    private var flingEnable = true
    private var listener: OnItemSelectedListener? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Any mode other than 0 is handled like the overflow mode here, so, unlike the library's loop
     * mode, the items never wrap around from the last back to the first.
     */
    fun setScrollMode(mode: Int) {
        scrollMode = mode
        requestLayout()
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /** Pairs of (scale, fraction of the path length); the scale is interpolated between them. */
    fun setItemScaleRatio(vararg ratio: Float) {
        scaleRatio = ratio
        requestLayout()
    }

    fun setAutoSelect(enable: Boolean) {
        autoSelect = enable
    }

    fun setItemDirectionFixed(fixed: Boolean) {
        directionFixed = fixed
        requestLayout()
    }

    fun setFlingEnable(enable: Boolean) {
        flingEnable = enable
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    fun smoothScrollToPosition(position: Int) {
        val d = (clamp(position * itemOffset - length / 2) - offset).roundToInt()
        if (d != 0) scrollAlong(d) else if (autoSelect && itemCount > 0) listener?.onSelected(nearest())
    }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT
    )

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        if (!flingEnable) view.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                val d = snapDelta()
                if (d != 0) scrollAlong(d) else view.stopScroll()
                return true
            }
        }
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun canScrollHorizontally() = orientation == RecyclerView.HORIZONTAL

    override fun canScrollVertically() = orientation == RecyclerView.VERTICAL

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler)

    override fun onScrollStateChanged(state: Int) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || !autoSelect || itemCount == 0) return
        val d = snapDelta()
        if (d != 0) scrollAlong(d) else listener?.onSelected(nearest())
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        offset = clamp(offset)
        fill(recycler)
    }

    private fun scrollBy(d: Int, recycler: RecyclerView.Recycler): Int {
        val old = offset
        offset = clamp(offset + d)
        fill(recycler)
        return (offset - old).roundToInt()
    }

    private fun scrollAlong(d: Int) {
        if (orientation == RecyclerView.HORIZONTAL) recyclerView?.smoothScrollBy(d, 0)
        else recyclerView?.smoothScrollBy(0, d)
    }

    private fun clamp(o: Float): Float {
        val last = (itemCount - 1).coerceAtLeast(0) * itemOffset.toFloat()
        return if (scrollMode == 0) o.coerceIn(0f, (last - length).coerceAtLeast(0f))
        else o.coerceIn(-length / 2, last - length / 2)
    }

    private fun nearest() = ((offset + length / 2) / itemOffset).roundToInt().coerceIn(0, itemCount - 1)

    private fun snapDelta() =
        if (!autoSelect || itemCount == 0) 0 else (clamp(nearest() * itemOffset - length / 2) - offset).roundToInt()

    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val pos = FloatArray(2)
        val tan = FloatArray(2)
        for (i in 0 until itemCount) {
            val distance = i * itemOffset - offset
            if (distance < 0 || distance > length) continue
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            posTan(distance, pos, tan)
            val w = getDecoratedMeasuredWidth(view)
            val h = getDecoratedMeasuredHeight(view)
            val left = pos[0].roundToInt() - w / 2
            val top = pos[1].roundToInt() - h / 2
            layoutDecorated(view, left, top, left + w, top + h)
            view.rotation = if (directionFixed) 0f else Math.toDegrees(atan2(tan[1], tan[0]).toDouble()).toFloat()
            val scale = scaleAt(distance / length)
            view.scaleX = scale
            view.scaleY = scale
        }
        for (holder in recycler.scrapList.toList()) removeAndRecycleView(holder.itemView, recycler)
    }

    private fun posTan(distance: Float, pos: FloatArray, tan: FloatArray) {
        if (xs.size < 2) return
        var i = 1
        while (i < ds.size - 1 && ds[i] < distance) i++
        val f = if (ds[i] > ds[i - 1]) ((distance - ds[i - 1]) / (ds[i] - ds[i - 1])).coerceIn(0f, 1f) else 0f
        pos[0] = xs[i - 1] + (xs[i] - xs[i - 1]) * f
        pos[1] = ys[i - 1] + (ys[i] - ys[i - 1]) * f
        tan[0] = xs[i] - xs[i - 1]
        tan[1] = ys[i] - ys[i - 1]
    }

    private fun scaleAt(fraction: Float): Float {
        val r = scaleRatio
        if (r.size < 2) return 1f
        if (fraction <= r[1]) return r[0]
        for (k in 2 until r.size - 1 step 2) {
            if (fraction <= r[k + 1]) return r[k - 2] + (r[k] - r[k - 2]) * (fraction - r[k - 1]) / (r[k + 1] - r[k - 1])
        }
        return r[r.size - 2]
    }
}
