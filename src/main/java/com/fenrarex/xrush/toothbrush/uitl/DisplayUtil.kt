package com.fenrarex.xrush.toothbrush.uitl

import android.content.Context

object DisplayUtil {
    /**
     * Adding 0.5 rounds to nearest. 37dp at density 2.75 is 101.75, which gives 102px.
     */
    fun dip2px(context: Context, dp: Number) = (dp.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
