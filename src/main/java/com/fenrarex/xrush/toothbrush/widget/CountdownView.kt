package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.util.AttributeSet

/**
 * 暂停刷牙的 30 秒倒计时圆环：value 为剩余的 1/10 秒（300..0），text 为剩余秒数
 */
class CountdownView(context: Context, attrs: AttributeSet) : CircularArcProgressView(context, attrs) {
    fun setCurrentData(value: Int, text: String) {
        setPercent(value / 300f)
        this.text = text
    }
}
