package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * 滚轮选择器
 */
class WheelView(context: Context, attrs: AttributeSet) : NumberPicker(context, attrs) {
    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    fun setData(data: List<String>) {
        displayedValues = null
        minValue = 0
        maxValue = data.size - 1
        displayedValues = data.toTypedArray()
        wrapSelectorWheel = false
    }

    fun setOnSelectListener(listener: SelectListener) {
        setOnValueChangedListener { _, _, index -> listener.onSelect(index, displayedValues[index]) }
    }

    interface SelectListener {
        fun onSelect(index: Int, text: String)
    }
}
