/*
 * Draws an animated check mark. First one animator traces a 310-degree arc, and that arc then
 * stays drawn in full while a second animator traces the tick inside it. Both animators write the
 * same fraction field and share one PathMeasure and path length, so onDraw always draws the
 * leading part of whichever path the measure currently holds. The arc path and gradient shader
 * depend on the laid-out width, so they are built in a posted runnable. Until that runnable runs,
 * the path length is zero and nothing is drawn. The tick animator is created only when the arc
 * animation ends.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil

class RightMarkView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Fallback edge length of 75dp in pixels, used by onMeasure both as a floor and as the
     * wrap-content size.
     */
    private val defaultSize = DisplayUtil.dip2px(context, 75f)
    private val mCirclePath: Path
    private val mDstPath: Path
    private var mStartColor: Int
    private var mEndColor: Int
    private var mStrokeWidth: Float

    private lateinit var mRectF: RectF
    /**
     * Drives the arc; it is reassigned in initCircleAnimator and cancelled on detach if running.
     */
    var mCircleValueAnimator: ValueAnimator
    var mRightMarkValueAnimator: ValueAnimator
    private val animatorTime = 500
    private val mPaint: Paint

    init {
        mCirclePath = Path()
        mDstPath = Path()
        mStartColor = Color.parseColor("#2EBF83")
        mEndColor = Color.parseColor("#2EBF83")
        // Default stroke of 4dp; initCirclePath insets the arc by half of it so the stroke stays
        // inside the view.
        mStrokeWidth = DisplayUtil.dip2px(context, 4f).toFloat()
        mCircleValueAnimator = ValueAnimator()
        mRightMarkValueAnimator = ValueAnimator()
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            color = mStartColor
            strokeWidth = mStrokeWidth
            strokeCap = Paint.Cap.ROUND
        }


        initCircleAnimator()
        // Deferred until after layout so width and height are known when the arc rectangle and
        // gradient are built.
        post {
            initCirclePath()
            initShader()
        }
    }


    /**
     * Set once the arc animation ends; from then on the whole arc is redrawn each frame beneath
     * the growing tick.
     */
    private var mIsHasCircle = false

    /**
     * Fraction from 0 to 1 of the current path length to draw, written by whichever animator is
     * running.
     */
    private var mAnimatorValue: Float = 0f
    private var mPathMeasure = PathMeasure()
    private var mPathLength: Float = 0f

    fun startAnimator() {
        mCircleValueAnimator.start()
    }

    /**
     * Only stores the colors; the shader is built once in the posted initShader, so a call made
     * after that has no visible effect.
     */
    fun setColor(startColor: Int, endColor: Int) {
        mStartColor = startColor
        mEndColor = endColor
    }

    /**
     * Takes effect on the paint at once, but the arc inset is computed only once, in
     * initCirclePath.
     */
    fun setStrokeWidth(strokeWidth: Float) {
        mStrokeWidth = strokeWidth
        mPaint.strokeWidth = mStrokeWidth
    }

    private var mRealSize = 0
    /**
     * Always measures a square. If either dimension is AT_MOST, it uses defaultSize regardless of
     * the limit. Otherwise it takes the smaller spec size but never less than defaultSize. For
     * example, exact specs of 300x200 with a default of 150 give 200x200.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var finalSize = Math.min(widthSize, heightSize)
        if (widthMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.AT_MOST) {
            finalSize = defaultSize
        } else {
            finalSize = Math.max(finalSize, defaultSize);
        }
        setMeasuredDimension(finalSize, finalSize)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mIsHasCircle){
            canvas.drawPath(mCirclePath, mPaint)
        }
        // Cleared each frame so segments from earlier frames do not pile up in the destination
        // path.
        mDstPath.reset()
        mDstPath.lineTo(0f, 0f)
        // For example, a length of 400 at fraction 0.25 draws the first 100 px of the path.
        val stop = mPathLength * mAnimatorValue
        mPathMeasure.getSegment(0f, stop, mDstPath, true)
        canvas.drawPath(mDstPath, mPaint)
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops update callbacks from invalidating the view after it leaves the window.
        super.onDetachedFromWindow()
        if (mCircleValueAnimator.isRunning()) {
            mCircleValueAnimator.cancel()
        }
        if (mRightMarkValueAnimator.isRunning()) {
            mRightMarkValueAnimator.cancel()
        }
    }

    private fun initShader() {
        // Diagonal gradient from the top-left to the bottom-right corner; with the two equal
        // default colors it renders as a single solid color.
        val shader = LinearGradient(
            0f, 0f, mRealSize.toFloat(), mRealSize.toFloat(),
            mStartColor, mEndColor, Shader.TileMode.REPEAT
        )
        mPaint.shader = shader
    }

    private fun initCirclePath() {
        // Width alone is used as the size because onMeasure makes the view square.
        mRealSize = width
        mRectF = RectF(
            mStrokeWidth / 2, mStrokeWidth / 2,
            width - mStrokeWidth / 2, height - mStrokeWidth / 2
        )
        // Starts at 0 degrees (the right side) and sweeps 310 degrees clockwise, leaving a
        // 50-degree gap.
        val sweepAngle = 310f
        mCirclePath.addArc(mRectF, 0f, sweepAngle)
        // Loads the arc into the shared measure; onDraw uses its length during the first
        // animation.
        mPathMeasure.setPath(mCirclePath, false)
        mPathLength = mPathMeasure.getLength()
    }

    private fun initCircleAnimator() {
        mCircleValueAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    mAnimatorValue = animation.animatedValue as Float
                    invalidate()
                }
            })
            it.duration = animatorTime.toLong()
            it.interpolator = AccelerateDecelerateInterpolator()
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The order matters here. The flag keeps the full arc visible, and the measure
                    // is switched to the tick path before start, so the first frame measures the
                    // tick rather than the arc.
                    mIsHasCircle = true
                    initMarkAnimator()
                    initRightMarkPath()
                    mRightMarkValueAnimator.start()
                }
            })
        }
    }

    private fun initMarkAnimator() {
        mRightMarkValueAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.addUpdateListener { animation ->
                mAnimatorValue = animation.animatedValue as Float
                invalidate()
            }
            it.duration = animatorTime.toLong()
            it.interpolator = AccelerateDecelerateInterpolator()
        }
    }

    private fun initRightMarkPath() {
        val mRightMarkPath = Path()
        // Tick points are fractions of the size; at size 200 they are (60,100), (86,132) and
        // (190,60).
        mRightMarkPath.moveTo((mRealSize * 0.30).toFloat(), (mRealSize * 0.50).toFloat())
        mRightMarkPath.lineTo((mRealSize * 0.43).toFloat(), (mRealSize * 0.66).toFloat())
        mRightMarkPath.lineTo((mRealSize * 0.95).toFloat(), (mRealSize * 0.30).toFloat())
        // Replaces the arc in the shared measure; the arc itself is then drawn straight from
        // mCirclePath.
        mPathMeasure.setPath(mRightMarkPath, false)
        mPathLength = mPathMeasure.getLength()
    }


}
