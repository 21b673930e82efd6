package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 刷牙数据日历的一天：10 空白格，0 普通，1 选中，2 未来
 */
class DataItemView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var state = 10
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun invalidateView(state: Int) {
        this.state = state
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (state == 10) return
        val stroke = minOf(width, height) / 12f
        paint.strokeWidth = stroke
        paint.style = if (state == 1) Paint.Style.FILL else Paint.Style.STROKE
        paint.color = Color.parseColor(if (state == 2) "#33000000" else "#2EBF83")
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f - stroke, paint)
    }
}
