package com.fenrarex.xrush.toothbrush.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.Bus

class BrushTeethJzvd(context: Context, attrs: AttributeSet) : JzvdStd(context, attrs) {
    private var listener: BrushTeethListener? = null

    override fun getLayoutId(): Int = R.layout.jz_brush_teeth_layout

    fun setOnBrushTeethListener(l: BrushTeethListener) {
        listener = l
    }

    // 播放进度（秒）
    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        // Position is in ms and truncated to whole seconds, e.g. 2999 gives 2.
        listener?.currentProgress((position / 1000).toInt())
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        listener?.autoCompletion()
    }

    /**
     * 触摸视频：暂停并显示继续/重播/退出提示；true 表示这次触摸暂停了刷牙
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only ACTION_UP acts. Returning true consumes every event, so the base player's touch
        // handling never runs.
        if (event?.action == MotionEvent.ACTION_UP) {
            val pause = state == STATE_PLAYING || state == STATE_PAUSE
            if (pause) {
                // Only a playing or paused video is affected here.
                Jzvd.goOnPlayOnPause()
                rootView.findViewById<View>(R.id.click_tip)?.visibility = View.VISIBLE
            }
            // Posted on every touch-up, with whether the video was paused.
            Bus.post("onTouch", pause)
        }
        return true
    }

    interface BrushTeethListener {
        fun currentProgress(progress: Int)
        fun autoCompletion()
    }
}
