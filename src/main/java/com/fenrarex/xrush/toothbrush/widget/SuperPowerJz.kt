/*
 * A JzvdStd player with its own layout that consumes all touches. On completion it hides its
 * controls and poster and posts true on the Bus "Complete" channel.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import cn.jzvd.JzvdStd

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.Bus

class SuperPowerJz(context: Context, attrs: AttributeSet) : JzvdStd(context, attrs)
{
    override fun getLayoutId(): Int = R.layout.super_power_layout

    override fun onTouch(v: View?, event: MotionEvent?): Boolean =true
    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        dissmissControlView()
        posterImageView.visibility = View.GONE
        Bus["Complete", Boolean::class.javaObjectType].post(true)
    }
}
