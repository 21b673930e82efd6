package com.fenrarex.xrush.toothbrush.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

/**
 * 顶部下拉时放大头部（内容的第一个子 View），松手回弹；拉得足够远时回调 [OnScrollListener.zoomView]
 */
class ZoomScrollView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {
    private var listener: OnScrollListener? = null
    private var header: View? = null
    private var headerHeight = 0
    private var startY = 0f
    private var pulling = false

    fun setOnScrollListener(listener: OnScrollListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScroll(l, t, oldl, oldt)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val h = header ?: (getChildAt(0) as? ViewGroup)?.getChildAt(0)?.also {
            header = it
            headerHeight = it.height
        } ?: return super.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                if (!pulling && scrollY == 0) {
                    pulling = true
                    startY = ev.y
                }
                val dy = ((ev.y - startY) / 2).toInt()
                if (pulling && dy >= 0) {
                    setHeight(h, headerHeight + dy)
                    return true
                }
                pulling = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pulling) {
                pulling = false
                if (h.height - headerHeight > headerHeight / 4) listener?.zoomView()
                ValueAnimator.ofInt(h.height, headerHeight).apply {
                    addUpdateListener { setHeight(h, it.animatedValue as Int) }
                }.start()
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun setHeight(view: View, height: Int) {
        view.layoutParams.height = height
        view.requestLayout()
    }

    interface OnScrollListener {
        fun onScroll(scrollX: Int, scrollY: Int, oldX: Int, oldY: Int)
        fun zoomView()
    }
}
