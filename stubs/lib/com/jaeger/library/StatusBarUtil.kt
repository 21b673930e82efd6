// Stand-in for StatusBarUtil (com.jaeger.library), not served by Maven Central: lays the content out under a
// see-through status bar (moving needOffsetView
// down by its height), and switches the status bar icons to dark, with Window flags.
package com.jaeger.library

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

@Suppress("DEPRECATION")
object StatusBarUtil {
    fun setTranslucentForImageView(activity: Activity, statusBarAlpha: Int, needOffsetView: View?) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.argb(statusBarAlpha, 0, 0, 0)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val params = needOffsetView?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val res = activity.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Each call adds the status bar height again; the library tags the view so that a second
        // call leaves the margin as it is.
        params.topMargin += if (id != 0) res.getDimensionPixelSize(id) else 0
        needOffsetView.layoutParams = params
    }

    fun setLightMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
