// Stand-in for Lighter (me.samlss.lighter.parameter), not served by Maven Central: one highlight (the view to
// light up, its shape, and the tip layout placed on one side of it: 0 left, 1 right, 2 top, 3 bottom, 4 centre
// bottom, 5 centre top), moved by the MarginOffset (left/top add, right/bottom subtract).
package me.samlss.lighter.parameter

import me.samlss.lighter.shape.RectShape

class MarginOffset(val leftOffset: Int, val rightOffset: Int, val topOffset: Int, val bottomOffset: Int)

class LighterParameter private constructor(
    val highlightedViewId: Int,
    val tipLayoutId: Int,
    val lighterShape: RectShape?,
    val tipViewRelativeOffset: MarginOffset?,
    val tipViewRelativeDirection: Int
) {
    class Builder {
        private var viewId = 0
        private var tipLayoutId = 0
        private var shape: RectShape? = null
        private var offset: MarginOffset? = null
        private var direction = 3

        fun setHighlightedViewId(id: Int) = apply { viewId = id }

        fun setTipLayoutId(id: Int) = apply { tipLayoutId = id }

        fun setLighterShape(shape: RectShape) = apply { this.shape = shape }

        fun setTipViewRelativeOffset(offset: MarginOffset) = apply { this.offset = offset }

        fun setTipViewRelativeDirection(direction: Int) = apply { this.direction = direction }

        fun build() = LighterParameter(viewId, tipLayoutId, shape, offset, direction)
    }
}
