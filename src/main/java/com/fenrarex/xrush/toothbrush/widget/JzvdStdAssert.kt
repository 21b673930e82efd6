/*
 * Adapts the JzvdStd video player into a full-screen launch clip that cannot be touched and that
 * opens the next screen when playback ends. Layout, preparing and completion hooks hide the
 * loading spinner and start controls. On completion, two stored booleans choose between the guide,
 * the paradise screen and the login screen, and the hosting activity is then finished.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.ui.launch.GuideActivity
import com.fenrarex.xrush.toothbrush.ui.launch.LoginActivity
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.initJPush

class JzvdStdAssert(context: Context, attrs: AttributeSet):JzvdStd(context, attrs){
    override fun getLayoutId(): Int {
        return R.layout.jz_launch_layout
    }

    override fun setUp(url: String?, title: String?) {
        super.setUp(url, title)
        // Replaces the player-wide audio-focus listener with a no-op, so focus changes from other
        // apps leave this playback untouched.
        Jzvd.onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener {}
    }

    // 播放完成后跳转到下一页面
    override fun onStateAutoComplete() {
        posterImageView.visibility = View.GONE
        // "Guide" false (the default) opens the guide. Otherwise "launch" true initialises push
        // and opens ParadiseActivity, and anything else opens LoginActivity.
        if (!SPUtil.getBoolean("Guide", false)) {
            JZUtils.scanForActivity(context).startActivity(Intent(JZUtils.scanForActivity(context), GuideActivity::class.java))
        } else {
            if (SPUtil.getBoolean("launch")) {
                applicationContext.initJPush()
                JZUtils.scanForActivity(context).startActivity(Intent(JZUtils.scanForActivity(context), ParadiseActivity::class.java))
            } else {
                JZUtils.scanForActivity(context).startActivity(Intent(JZUtils.scanForActivity(context), LoginActivity::class.java))
            }
        }
        // Finishing the host activity removes the launch screen from the back stack after any of
        // the three branches.
        JZUtils.scanForActivity(context).finish() // 退出
    }

    /**
     * 播放完成之后界面
     */
    override fun changeUiToComplete() {
        super.changeUiToComplete()
        val mLayout = findViewById<LinearLayout>(R.id.start_layout)
        mLayout.visibility = GONE
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        val loadingProgressBar = findViewById<ProgressBar>(R.id.loading)
        loadingProgressBar.visibility = GONE
    }

    /**
     * Starts playback immediately unless preloading is set, then moves the UI straight to the
     * playing state.
     */
    public override fun onPrepared() {
        state = STATE_PREPARED
        if (!preloading) {
            mediaInterface.start()
            preloading = false
        }
        onStatePlaying()
    }

    /***
     * 禁止触摸滑动
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Consuming every touch blocks seeking, pausing and gestures on the clip.
        return true
    }
}
