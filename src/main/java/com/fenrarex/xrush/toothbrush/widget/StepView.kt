/*
 * Draws a horizontal row of six numbered circles joined by short rounded bars. Steps 1 through
 * indexColor+1 are drawn in white and the rest in green. setIndexPainColor changes that boundary
 * and redraws the row. All positions come from width and height using integer division, with the
 * horizontal spacing set to (width - height) / 5.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil

class StepView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(mContext, attrs, defStyleAttr) {
    private  val  mPaint: Paint
    private  val  mTextPaint:TextPaint
    private val textBounds: Rect = Rect()

    init {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth =DisplayUtil.dip2px(mContext,2f).toFloat()
        }
        mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            textSize = DisplayUtil.dip2px(
                mContext,
                12f
            ).toFloat()
        }
    }

    /**
     * Color for steps after the current index.
     */
    private val lightPaintColor = Color.parseColor("#1BA169")

    private val whitePaintColor = Color.parseColor("#FFFFFF")

    private val defaultWidthSize = DisplayUtil.dip2px(mContext, 200f)

    private val defaultHeightSize = DisplayUtil.dip2px(mContext, 20f)


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            measureSize(widthMeasureSpec, 0),
            measureSize(heightMeasureSpec, 1)
        )

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        (0..5).forEachIndexed { index, _ ->
            if (index<= indexColor){
                // Indices up to and including indexColor are white; for example, indexColor 2
                // whitens circles 1 to 3.
                mPaint.color=whitePaintColor
                mTextPaint.color = whitePaintColor
            }else{
                mPaint.color =lightPaintColor
                mTextPaint.color = lightPaintColor
            }
            //case: 画圆圈
            canvas.drawCircle(
                (height / 2 + (width - height) / 5 * index).toFloat(),
                height / 2f,
                (height / 2 - 4).toFloat(),
                mPaint
            )
            //case: 画数字
            val text="${index+1}"
            // The digit "1" is shifted 2dp left instead of 1dp to sit visually centered.
            val isSingleNum=(index==0)
            mTextPaint.getTextBounds(text,0,text.length,textBounds)
            // Centers the text in the first circle's height-wide box; the drawText call below adds
            // the step spacing per index. For example, with width 600 and height 60 the spacing is
            // 108, circle centers fall at 30, 138 and so on up to 570, and the radius is 26.
            val textX=((height-textBounds.width())/2).toFloat()-DisplayUtil.dip2px(mContext,if (isSingleNum) 2f  else 1f)
            val fontMetrics = mTextPaint.fontMetrics
            // Baseline that vertically centers the glyphs: half the height, plus half the font
            // height, minus the descent below the baseline.
            val baseline =
                (height / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom).toInt()
            canvas.drawText(text,  textX+(width - height) / 5 * index, baseline.toFloat(), mTextPaint)

            // Each bar links circle index-1 to circle index and is 4px tall. At width 600 and
            // height 60, the bar for index 1 spans x 66 to 102 and the bar for index 2 spans 174
            // to 210.
            if (index != 0) {
                // 绘制线
                canvas.drawRoundRect(
                    (height + 6).toFloat() + ((width - height) / 5).toFloat() * (index -1),
                    (height / 2 - 2).toFloat(),
                    ((width - height) / 5).toFloat() * index - 6,
                    (height / 2 + 2).toFloat(),
                    8f,
                    8f,
                    mPaint
                )
            }
        }

    }

    /**
     * Type 0 means width (200dp default) and any other type means height (20dp default). EXACTLY
     * and AT_MOST both cap the default at the spec size, so the view never exceeds its default;
     * for example, an exact width of 1000 px still yields the 200dp default.
     */
    private fun measureSize(measureSpec: Int, type: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        var finalSize =
            if (type == 0) defaultWidthSize else defaultHeightSize
        finalSize = when (mode) {
            MeasureSpec.EXACTLY -> Math.min(finalSize, size)
            MeasureSpec.AT_MOST -> Math.min(finalSize, size)
            else -> //UNSPECIFIED即未指定
                finalSize
        }
        return finalSize
    }

    private var indexColor:Int=0
    /**
     * Sets the last highlighted step (0-based) and triggers a redraw.
     */
    fun setIndexPainColor(index: Int) {
        indexColor = index
        invalidate()
    }
}
