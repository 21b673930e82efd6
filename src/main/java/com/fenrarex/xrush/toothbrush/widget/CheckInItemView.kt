package com.fenrarex.xrush.toothbrush.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 打卡日历的一天：外圈为当天，圆弧为刷牙次数，画弧时带动画
 */
class CheckInItemView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * 10 is a blank cell, so nothing is drawn until startRunAcrAnim sets a state.
     */
    private var state = 10
    private var today = false
    private var progress = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val rectF = RectF()

    /**
     * @param state 10 空白格，1 早晚都刷，96 只刷了早上，4 只刷了晚上，其他（-1、-2、9）未刷
     * @param today 是否是今天
     */
    fun startRunAcrAnim(state: Int, today: Boolean) {
        this.state = state
        this.today = today
        // Each call starts a new 600ms sweep from 0.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 600
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (state == 10) return
        // Stroke is a tenth of the smaller side, and the rect is inset by one stroke. 100px gives
        // stroke 10 and rect 10..90.
        val stroke = minOf(width, height) / 10f
        paint.strokeWidth = stroke
        rectF.set(stroke, stroke, width - stroke, height - stroke)
        // The background ring is amber for today and faint grey otherwise.
        paint.color = Color.parseColor(if (today) "#FFC107" else "#33000000")
        canvas.drawArc(rectF, 0f, 360f, false, paint)
        val start = when (state) {
            // 1 is a full circle from the top. 4 is the right half, from top to bottom. 96 is the
            // left half, from bottom to top.
            1, 4 -> -90f
            96 -> 90f
            else -> return
        }
        paint.color = Color.parseColor("#2EBF83")
        canvas.drawArc(rectF, start, (if (state == 1) 360 else 180) * progress, false, paint)
    }
}
