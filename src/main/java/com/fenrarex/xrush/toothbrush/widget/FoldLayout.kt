package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils

/**
 * 日历折叠布局：up()收起到今天所在的一周，down()展开整个月
 */
class FoldLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** true: 已收起 */
    var upOrDown = false
        private set
    private var foldHeight = 0

    fun up() {
        val calendar = getChildAt(0) as? RecyclerView ?: return
        foldHeight = calendar.getChildAt(0)?.height ?: return
        // 今天在日历中的位置，与DataActivity选中的位置一致
        val row = (TimeUtils.isWhichDay() + TimeUtils.getDay() - 1) / 7
        calendar.translationY = -(row * foldHeight).toFloat()
        upOrDown = true
        requestLayout()
    }

    fun down() {
        getChildAt(0)?.translationY = 0f
        upOrDown = false
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        if (upOrDown) setMeasuredDimension(measuredWidth, foldHeight)
    }
}
