/*
 * Outlines text by drawing a hidden second TextView, built from the same attributes, underneath
 * this one. The second view is painted FILL_AND_STROKE in the stroke color. Layout params, measure
 * and layout calls are forwarded to it so both texts take the same size and position, and text is
 * copied over during measure.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.fenrarex.xrush.toothbrush.R

/**
 * 文字描边：backGroundText 在正文下方绘制描边
 */
class StrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    private var mStrokeColor = Color.BLACK
    private var mStrokeWidth: Float = 0F
    private  lateinit var backGroundText: AppCompatTextView

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.StrokeTextView
            )
            // Falls back to white when the attribute is absent; black applies only when attrs is
            // null.
            mStrokeColor = ta.getColor(R.styleable.StrokeTextView_textStrokeColor, Color.WHITE)
            mStrokeWidth = ta.getDimension(R.styleable.StrokeTextView_textStrokeWidth, 0F)
            ta.recycle()
        }
        backGroundText = AppCompatTextView(context, attrs, defStyle)
        // Widens the right padding by the stroke width so the end of the outline has room.
        setPadding(paddingLeft, paddingTop, (paddingRight + mStrokeWidth).toInt(), paddingBottom)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        backGroundText.layoutParams = params
        super.setLayoutParams(params)
    }

    /**
     * 确保两个text的属性一样
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Text is synced only here, so a change shows in the outline after the next measure pass.
        val text = backGroundText.text
        if ((text == null) || text != getText()) {
            backGroundText.text = getText()
            postInvalidate()
        }
        backGroundText.measure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        backGroundText.layout(left, top, right, bottom)
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke paint is set every draw, and the outline is drawn first so the normal text
        // sits on top of it.
        setStrokePaint()
        backGroundText.draw(canvas)
        super.onDraw(canvas)
    }

    private fun setStrokePaint() {
        val paint = backGroundText.paint
        paint.strokeWidth = mStrokeWidth
        paint.style = Paint.Style.FILL_AND_STROKE
        backGroundText.setTextColor(mStrokeColor)
        backGroundText.gravity = gravity
    }
}
