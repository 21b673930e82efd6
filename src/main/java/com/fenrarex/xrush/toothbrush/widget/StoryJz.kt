/*
 * A JzvdStd video player with its own layout. Any touch shows the click_tip overlay and toggles
 * play and pause, and the overlay also appears with the poster hidden when playback completes.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.fenrarex.xrush.toothbrush.R

class StoryJz(context: Context, attrs: AttributeSet) : JzvdStd(context, attrs) {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        findViewById<FrameLayout>(R.id.click_tip).apply {
            visibility = View.VISIBLE
        }
        Jzvd.goOnPlayOnPause()
        // Returning true consumes every touch, so the player's standard touch handling is not run.
        return true
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        findViewById<FrameLayout>(R.id.click_tip).apply {
            visibility = View.VISIBLE
        }
        posterImageView.visibility=GONE
    }

    override fun getLayoutId(): Int = R.layout.story_zj_layout
}
