/*
 * Draws a dimmed full-screen mask with a rounded, white-bordered hole over one rectangle, and
 * reports whether a tap landed inside the hole or on the mask. A caller sets the hole through one
 * of the two position setters, which only write to `frame`, and registers a listener with
 * `setClickCallback`. `onDraw` rebuilds `path` from `frame` on every pass. `onTouchEvent` tests
 * the tap against the same `frame`, so the drawn hole and the clickable area stay in step.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlin.math.abs

class GuideMaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int =0):
View(context,attrs,defStyle){

    /**
     * Coordinates of the last ACTION_DOWN in view space; -1 marks that no press is pending.
     */
    var clickX = 0f
    var clickY = 0f

    /**
     * 遮罩颜色
     */
    private val maskColor = Color.argb(100,0,0,0)

    /**
     * 镂空区域
     */
    private val frame = Rect()

    /**
     * 高亮边框
     */
    private val border = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 橡皮擦
     */
    private val eraser = Paint(Paint.ANTI_ALIAS_FLAG)

    private val path = Path()


    /**
     * Null means taps are consumed without notifying anyone.
     */
    private var callback: GuideMaskViewClick? = null

    /**
     * The software layer lets the CLEAR eraser punch a transparent hole in this view's own pixels,
     * so whatever lies behind shows through.
     */
    init {
        //关闭硬件加速，使用软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        //设置高亮边框
        border.color = Color.WHITE
        // The stroke is centred on the path, so after the interior is erased only the outer half
        // of the 5px line stays visible.
        border.style = Paint.Style.STROKE
        border.strokeWidth = 5f

        eraser.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        clickX = -1f
        clickY = -1f
    }

    /**
     * Every event is consumed, so views underneath never receive touches while the mask is shown.
     * A tap counts only when DOWN and UP lie within the touch slop of each other on both axes. It
     * is then routed by whether the UP point is inside `frame`, with all four edges inclusive; a
     * longer drag just resets the stored press.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        when(event.action){
            MotionEvent.ACTION_DOWN->{
                clickX = event.x
                clickY = event.y
            }
            MotionEvent.ACTION_UP->{
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (abs(clickX - event.x) <= slop && abs(clickY - event.y) <= slop){
                    if (event.x>= frame.left && event.x<= frame.right && event.y>= frame.top && event.y<= frame.bottom){
                        callback?.onHighLightClick()
                        clickX = -1f
                        clickY = -1f
                        return true
                    }else{
                        callback?.onMaskZoneClick()
                        clickX = -1f
                        clickY = -1f
                        return true
                    }

                }
                clickX = -1f
                clickY = -1f
            }

        }
        return true
    }

    /**
     * Order matters: fill the mask colour, stroke the border, then clear the path interior;
     * erasing first would let the mask colour paint the hole back in.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        fillRectRound(frame.left.toFloat(), frame.top.toFloat(), frame.right.toFloat(), frame.bottom.toFloat(), 30f, 30f)
        canvas.drawColor(maskColor)
        canvas.drawPath(path,border)
        canvas.drawPath(path, eraser)
    }

    /**
     * Traces a rounded rectangle clockwise from the left edge, using relative moves with a
     * quadratic curve for each corner. The straight runs are the box size minus both corner radii.
     * For a frame 200 wide with rx 30, each horizontal line is 200 - 60 = 140.
     */
    private fun fillRectRound(x1: Float, y1: Float, x2: Float, y2: Float, rx: Float, ry: Float) {
        path.reset()
        val width: Float = x2 - x1 - 2 * rx
        val height: Float = y2 - y1 - 2 * ry
        path.moveTo(x1, y1 + ry)
        path.rQuadTo(0f, -ry, rx, -ry)//绘制左上角
        path.rLineTo(width, 0f)
        path.rQuadTo(rx, 0f, rx, ry) //绘制右上角
        path.rLineTo(0f, height)
        path.rQuadTo(0f, ry, -rx, ry)//绘制右下角
        path.rLineTo(-width, 0f)
        path.rQuadTo(-rx, 0f, -rx, -ry) //绘制左下角
        path.rLineTo(0f, -height)
        path.close() //闭环
    }

    /**
     * Returns this view so the call can be chained; passing null removes the listener.
     */
    fun setClickCallback(callback:GuideMaskViewClick?=null):GuideMaskView{
        this.callback = callback
        return this
    }

    /**
     * 保存view的x，y位置,再设置要镂空[frame]的位置与大小
     * notice:这个方法使用时会减去状态栏高度
     * @param x view的x位置
     * @param y view的y位置
     * @param height 需要高亮的view的高度
     * @param width 需要高亮的view的宽度
     */
    fun setHighLightPosition(x: Int, y: Int, height: Int, width: Int){
        // With y 300, a status bar height of 72 and height 50, the hole spans top 228 to bottom
        // 278.
        frame.left = x
        frame.right = x + width
        frame.top = y - QMUIStatusBarHelper.getStatusbarHeight(context)
        frame.bottom = frame.top + height
    }
    /**
     * 保存view的x，y位置,再设置要镂空[frame]的位置与大小
     * 与[setHighLightPosition]不同，不减去状态栏高度
     * @param x view的x位置
     * @param y view的y位置
     * @param height 需要高亮的view的高度
     * @param width 需要高亮的view的宽度
     */
    fun setHighLightPositionWithoutStatusBar(x: Int, y: Int, height: Int, width: Int){
        frame.left = x
        frame.right = x + width
        frame.top = y
        frame.bottom = frame.top + height

    }


    /**
     * 遮罩与高亮区域点击回调接口
     */
    interface GuideMaskViewClick{
        /**
         * 遮罩区域回调
         */
        fun onMaskZoneClick()

        /**
         * 高亮区域回调
         */
        fun onHighLightClick()
    }
}
