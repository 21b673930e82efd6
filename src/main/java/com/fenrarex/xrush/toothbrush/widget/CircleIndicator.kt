package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 圆点指示器：count个圆点，选中的一个实心
 */
class CircleIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var radius = 6f
    private var gap = 6f
    private var selectedIndex = 0

    fun setCount(count: Int) {
        this.count = count
        requestLayout()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        requestLayout()
    }

    fun setGap(gap: Float) {
        this.gap = gap
        requestLayout()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (count * 2 * radius + (count - 1).coerceAtLeast(0) * gap).toInt()
        setMeasuredDimension(width, (2 * radius).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        for (index in 0 until count) {
            mPaint.color = if (index == selectedIndex) Color.WHITE else Color.parseColor("#80FFFFFF")
            canvas.drawCircle(radius + index * (2 * radius + gap), radius, radius, mPaint)
        }
    }
}
