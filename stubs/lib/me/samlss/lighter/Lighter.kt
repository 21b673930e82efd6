// Stand-in for Lighter (me.samlss.lighter), not served by Maven Central: a full-screen overlay over the
// activity's content in the background colour, with a hole over the highlighted view and its tip layout next
// to it; each tap shows the next highlight, and after the last one the overlay is removed (onDismiss).
package me.samlss.lighter

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import me.samlss.lighter.interfaces.OnLighterListener
import me.samlss.lighter.parameter.LighterParameter

class Lighter private constructor(private val activity: Activity) {
    private val parameters = ArrayList<LighterParameter>()
    private var listener: OnLighterListener? = null
    private var color = 0xb3000000.toInt()
    private var index = -1
    private val hole = RectF()
    private var shape = floatArrayOf(0f, 0f)
    private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val overlay = object : FrameLayout(activity) {
        override fun dispatchDraw(canvas: Canvas) {
            val layer = canvas.saveLayer(null, null)
            canvas.drawColor(color)
            if (!hole.isEmpty) canvas.drawRoundRect(hole, shape[0], shape[1], clear)
            canvas.restoreToCount(layer)
            super.dispatchDraw(canvas)
        }
    }

    fun setBackgroundColor(color: Int) = apply { this.color = color }

    fun addHighlight(parameter: LighterParameter) = apply { parameters.add(parameter) }

    fun setOnLighterListener(listener: OnLighterListener) = apply { this.listener = listener }

    val isShowing get() = overlay.parent != null

    fun show() {
        if (isShowing) return
        overlay.setWillNotDraw(false)
        overlay.setOnClickListener { next() }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(overlay, -1, -1)
        listener?.onShow(this)
        overlay.post { next() }
    }

    fun dismiss() {
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        listener?.onDismiss()
    }

    private fun next() {
        if (!isShowing) return
        if (++index >= parameters.size) return dismiss()
        val p = parameters[index]
        overlay.removeAllViews()
        hole.setEmpty()
        val target = activity.findViewById<View>(p.highlightedViewId) ?: return overlay.invalidate()
        val at = IntArray(2)
        val origin = IntArray(2)
        target.getLocationInWindow(at)
        overlay.getLocationInWindow(origin)
        val left = (at[0] - origin[0]).toFloat()
        val top = (at[1] - origin[1]).toFloat()
        hole.set(left, top, left + target.width, top + target.height)
        // This stub never uses blurRadius, while Lighter itself blurs the highlight's edge by it.
        shape = floatArrayOf(p.lighterShape?.xRadius ?: 0f, p.lighterShape?.yRadius ?: 0f)
        if (p.tipLayoutId != 0) {
            val tip = LayoutInflater.from(activity).inflate(p.tipLayoutId, overlay, false)
            tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val w = tip.measuredWidth
            val h = tip.measuredHeight
            var x = when (p.tipViewRelativeDirection) {
                0 -> hole.left - w
                1 -> hole.right
                4, 5 -> hole.centerX() - w / 2
                else -> hole.left
            }.toInt()
            var y = when (p.tipViewRelativeDirection) {
                2, 5 -> hole.top - h
                3, 4 -> hole.bottom
                else -> hole.top
            }.toInt()
            p.tipViewRelativeOffset?.let {
                x += it.leftOffset - it.rightOffset
                y += it.topOffset - it.bottomOffset
            }
            overlay.addView(tip, FrameLayout.LayoutParams(-2, -2).apply {
                leftMargin = x
                topMargin = y
            })
        }
        overlay.invalidate()
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Lighter(activity)
    }
}
