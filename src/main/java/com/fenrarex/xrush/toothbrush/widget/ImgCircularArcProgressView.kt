/*
 * Draws a horizontal progress bar by showing a bitmap background and recolouring the part beyond
 * `percent` with `progressColor`, optionally printing the percentage just left of the progress
 * edge. Everything is drawn in `onDraw`, which reads `percent`, the padding and the bitmap chosen
 * by `setProgressBitmapBg`. That setter must run before the first draw because the bitmap is
 * lateinit. `startAnimator` animates the `percent` property itself, so each animation frame goes
 * through its clamping setter and triggers a redraw.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator

import com.fenrarex.xrush.toothbrush.R

class ImgCircularArcProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr:Int =0):View(context,attrs,defStyleAttr) {

    /**
     * Clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0; invalidate runs only when the clamped
     * value differs, which avoids needless redraws.
     */
    var percent = 0f
        set(value) {
            var clamped = value
            if (clamped < 0) {
                clamped = 0f
            } else if (clamped > 1) {
                clamped = 1f
            }
            if (clamped != field){
                field = clamped
                invalidate()
            }
        }

    private var bgColor = Color.BLACK
    private var progressColor = Color.WHITE
    private var progressTextColor = Color.WHITE
    private var isShowProgressText = false

    private lateinit var progressBgBitmap: Bitmap

    private val backgroundPaint: Paint
    private val progressPaint: Paint

    private val progressTextPaint: TextPaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = progressTextColor
        }
    }

    private val backgroundRectF = RectF() //背景RectF
    private val progressRectF = RectF()

    init {
        backgroundPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = bgColor
        }

        progressPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = progressColor
            // SRC_IN keeps this paint only where the layer already holds bitmap pixels, so the
            // cover takes the bitmap's shape and never spills outside it.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2F
        // The offscreen layer confines the SRC_IN blend to this view's own bitmap rather than
        // whatever was drawn behind it.
        val save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        backgroundRectF.left = paddingStart.toFloat()
        backgroundRectF.top = paddingTop.toFloat()
        backgroundRectF.right = width - paddingEnd.toFloat()
        backgroundRectF.bottom = height - paddingBottom.toFloat()

        canvas.drawBitmap(progressBgBitmap,null,backgroundRectF,backgroundPaint)  //画背景

        // The cover runs from the progress point to the right edge. With a 200px-wide background,
        // no padding and percent 0.25, it spans 50 to 200, leaving the bitmap visible from 0 to
        // 50.
        progressRectF.left = backgroundRectF.left + backgroundRectF.width()*percent
        progressRectF.top = backgroundRectF.top
        progressRectF.right = backgroundRectF.right
        progressRectF.bottom = backgroundRectF.bottom
        canvas.drawRoundRect(progressRectF,radius,0f,progressPaint) //画遮罩，覆盖进度之外的部分
        canvas.restoreToCount(save)


        // Text is skipped below 10%, where the bar is too short to hold it.
        if (isShowProgressText && percent>=0.1f){
            val validRadius = radius
            val textPaint = progressTextPaint
            textPaint.textSize = validRadius
            val fontMetrics = textPaint.fontMetrics
            val text = "${(percent*100).toInt()}%"
            val textWidth = textPaint.measureText(text)
            val textHeight = fontMetrics.descent- fontMetrics.ascent
           // The x position right-aligns the text a fifth of the height before the progress edge.
           // With width 300, height 40 and percent 0.5, it starts at 150 - textWidth - 8. The y
           // position works out to radius - (ascent + descent) / 2, which centres the glyphs
           // vertically.
           canvas.drawText(text,percent*width-textWidth- height/5f,radius - fontMetrics.descent+textHeight/2F,progressTextPaint)
        }
    }

    /**
     * 设置进度颜色背景
     */
    fun setProgressBitmapBg(type:Int){
        // Type 0 picks the blue background; any other value picks the yellow one.
        progressBgBitmap = BitmapFactory.decodeResource(
            resources,
            if (type == 0) R.mipmap.blue_progress_bg else R.mipmap.yellow_progress_bg
        )
    }


    @JvmOverloads
    fun startAnimator( timeInterpolator: TimeInterpolator =AccelerateInterpolator(),duration:Long){
        // Animates from 0 up to the current `percent`, so set the target value first.
        // ObjectAnimator drives the Kotlin-generated `setPercent`, so clamping and invalidation
        // apply to every frame.
        val percentAnimator = ObjectAnimator.ofFloat(this,"percent",0f,percent)
        percentAnimator.interpolator = timeInterpolator
        percentAnimator.duration = duration
        percentAnimator.start()
    }
}
