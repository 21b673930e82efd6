/*
 * Shows a full-screen transparent dialog that dims everything except a rectangle copied from a
 * target view, with a text prompt and a pointing-finger image beside it. newInstance records the
 * target's position, size, finger type, text and mask-dismiss flag in the arguments Bundle, and
 * every later step reads them back from there. onViewCreated hands the rectangle to GuideMaskView,
 * adds the finger layout, sets the text and applies per-type constraints; the finger is moved only
 * after its first layout pass, because that step needs measured sizes. Clicks reach the optional
 * callback first, then may dismiss the dialog.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView
import me.jessyan.autosize.internal.CustomAdapt

/**
 * Through CustomAdapt, AndroidAutoSize scales this dialog against a 667dp design size, based on
 * width in landscape and on height in portrait.
 */
class GuideMaskDialog : NoLeakDialogFragment(), CustomAdapt {

    /**
     * Kept only in this field, not in the arguments, so a dialog the framework recreates from its
     * Bundle starts with no callback and clicks just dismiss as configured.
     */
    private var callback: GuideMaskView.GuideMaskViewClick? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE together with the transparent theme leaves only the mask layout visible,
        // with no dialog frame or title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogTransparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.fragment_dialog_mask, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once a dialog has been created, so nothing is adjusted when the
        // fragment shows no dialog.
        val dialog = dialog ?: return
        val window = dialog.window
        window?.run {
            val attributes = this.attributes
            // Lets the window draw the system bar areas itself, so the mask can spread behind the
            // bars instead of leaving them undimmed.
            this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //横屏时隐藏状态栏
            if (this@GuideMaskDialog.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            // MATCH_PARENT in both directions makes the mask cover the whole screen, so its
            // coordinates can line up with the target view's.
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            // A value of 0 turns off the enter and exit animation, so the mask appears at once
            // over the highlighted view.
            attributes.windowAnimations = 0
            // Assigning the object back pushes the changed parameters to the window; editing the
            // fetched object alone would not apply them.
            this.attributes = attributes
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap on the highlighted area always dismisses the dialog after the callback runs,
        // whatever the "cancel" flag says.
        requireView().findViewById<GuideMaskView>(R.id.mask_view)
            .setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                override fun onHighLightClick() {
                    callback?.onHighLightClick()
                    dismiss() // 处罚点击高亮区域就自动消失
                }

                override fun onMaskZoneClick() {
                    callback?.onMaskZoneClick()
                    // "cancel" holds newInstance's maskDismiss, which defaults to false, so by
                    // default a tap on the dimmed area only notifies the callback.
                    if (requireArguments().getBoolean(
                            "cancel"
                        )
                    ) dismiss() // 判断是否需要点击蒙层就消失
                }
            })

        // Landscape is also the case where onStart adds FLAG_FULLSCREEN, so it uses the separate
        // GuideMaskView setter; both branches pass x, y, then height before width.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<GuideMaskView>(R.id.mask_view).setHighLightPositionWithoutStatusBar(
                requireArguments().getInt("x"),
                requireArguments().getInt("y"),
                requireArguments().getInt("height"),
                requireArguments().getInt("width"),
                )
        } else {
            requireView().findViewById<GuideMaskView>(R.id.mask_view)
                .setHighLightPosition(
                    requireArguments().getInt("x"),
                    requireArguments().getInt("y"),
                    requireArguments().getInt("height"),
                    requireArguments().getInt("width"),
                )
        }

        // With a null parent the inflated root has no usable layout params, so WRAP_CONTENT
        // FrameLayout params are set here before the view is added.
        val fingerView =
            layoutInflater.inflate(R.layout.finger_point_view, null, false).also {
                it.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        // Added on top of total_layout at its origin; handleFingerLocation later moves it into
        // place through its x and y.
        requireView().findViewById<FrameLayout>(R.id.total_layout).addView(fingerView)

        // newInstance stores "" when no content is given, so the text view is cleared rather than
        // left with layout text.
        requireView().findViewById<TextView>(R.id.content_tv).text =
            requireArguments().getString(
                "content"
            )

        // Has to run after addView above, because its lookups through requireView() must also
        // reach the views inside the finger layout just added.
        handleFingerAndContentConstraintLocation()

        // Measured sizes are still zero at this point, so placement waits for the first global
        // layout. The listener then removes itself so that later layout passes do not move the
        // finger again.
        fingerView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                handleFingerLocation(fingerView)
                fingerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

    }


    /**
     * Returns this so it can be chained onto newInstance before the dialog is shown.
     */
    fun setClickCallback(callback: GuideMaskView.GuideMaskViewClick? = null): GuideMaskDialog {
        this.callback = callback
        return this
    }

    /**
     * Sets extra constraints on finger_point_iv and content_layout for each type and loads the
     * matching finger image. Constraints already in the layout XML stay in force, and an unknown
     * type changes nothing here.
     */
    private fun handleFingerAndContentConstraintLocation() {
        // -1 is the fallback when no "type" was stored; no branch matches it here, so the default
        // layout stays.
        val type = requireArguments().getInt("type", -1)

        when (type) {
            TOP_LEFT ->{


                requireView().findViewById<ImageView>(R.id.finger_point_iv).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    // Setting layoutParams back requests a new layout, so the changed constraints
                    // take effect on the next pass.
                    this.layoutParams = layoutParams
                }

                requireView().findViewById<ConstraintLayout>(R.id.content_layout).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomToTop = R.id.finger_point_iv
                    layoutParams.startToStart = R.id.finger_point_iv
                    // The content sits directly above the finger, aligned to its start and pushed
                    // inward by DisplayUtil.dip2px of 10F.
                    layoutParams.marginStart = DisplayUtil.dip2px(requireContext(),10F)
                    this.layoutParams = layoutParams
                }
                Glide.with(requireContext()).load(R.mipmap.finger_point_tl).into(
                    requireView().findViewById<ImageView>(R.id.finger_point_iv)
                )

            }
            // Unlike TOP_LEFT, the content starts at the parent's start and gets a bottom margin
            // rather than a start margin.
            TOP -> {


                requireView().findViewById<ImageView>(R.id.finger_point_iv).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    this.layoutParams = layoutParams
                }

                requireView().findViewById<ConstraintLayout>(R.id.content_layout).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomToTop = R.id.finger_point_iv
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.bottomMargin = DisplayUtil.dip2px(requireContext(),10F)
                    this.layoutParams = layoutParams
                }
                Glide.with(requireContext()).load(R.mipmap.finger_point_tr).into(
                    requireView().findViewById<ImageView>(R.id.finger_point_iv)
                )

            }
            // The content sits above the finger and begins at its end edge, so the text extends to
            // the right of the image.
            TOP_RIGHT -> {

                requireView().findViewById<ImageView>(R.id.finger_point_iv).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    this.layoutParams = layoutParams
                }

                requireView().findViewById<ConstraintLayout>(R.id.content_layout).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomToTop = R.id.finger_point_iv
                    layoutParams.startToEnd = R.id.finger_point_iv
                    layoutParams.marginStart = DisplayUtil.dip2px(requireContext(),10F)
                    this.layoutParams = layoutParams
                }
                Glide.with(requireContext()).load(R.mipmap.finger_point_tr).into(
                    requireView().findViewById<ImageView>(R.id.finger_point_iv)
                )

            }
            // The finger is pinned to the parent's end and bottom, and the content sits to its
            // left with bottom edges aligned.
            LEFT -> {

                requireView().findViewById<ImageView>(R.id.finger_point_iv).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    this.layoutParams = layoutParams
                }

                requireView().findViewById<ConstraintLayout>(R.id.content_layout).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomToBottom = R.id.finger_point_iv
                    layoutParams.endToStart = R.id.finger_point_iv
                    layoutParams.marginEnd = DisplayUtil.dip2px(requireContext(),10F)
                    this.layoutParams = layoutParams
                }

                Glide.with(requireContext()).load(R.mipmap.finger_point_bl).into(
                    requireView().findViewById<ImageView>(R.id.finger_point_iv)
                )
            }
            // The finger is pinned to the parent's start and top, and the content sits to its
            // right with top edges aligned.
            RIGHT -> {

                requireView().findViewById<ImageView>(R.id.finger_point_iv).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    this.layoutParams = layoutParams
                }

                requireView().findViewById<ConstraintLayout>(R.id.content_layout).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topToTop = R.id.finger_point_iv
                    layoutParams.startToEnd = R.id.finger_point_iv
                    layoutParams.marginStart = DisplayUtil.dip2px(requireContext(),10F)
                    this.layoutParams = layoutParams
                }
                Glide.with(requireContext()).load(R.mipmap.finger_point_tr).into(
                    requireView().findViewById<ImageView>(R.id.finger_point_iv)
                )

            }
            // Mirrors LEFT with top edges aligned instead of bottom edges.
            BOTTOM_LEFT -> {

                requireView().findViewById<ImageView>(R.id.finger_point_iv).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    this.layoutParams = layoutParams
                }

                requireView().findViewById<ConstraintLayout>(R.id.content_layout).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topToTop = R.id.finger_point_iv
                    layoutParams.endToStart = R.id.finger_point_iv
                    layoutParams.marginEnd = DisplayUtil.dip2px(requireContext(),10F)
                    this.layoutParams = layoutParams
                }

                Glide.with(requireContext()).load(R.mipmap.finger_point_bl).into(
                    requireView().findViewById<ImageView>(R.id.finger_point_iv)
                )

            }
            // BOTTOM and BOTTOM_RIGHT apply the same constraints and the same image; they differ
            // in neither method.
            BOTTOM -> {

                requireView().findViewById<ImageView>(R.id.finger_point_iv).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    this.layoutParams = layoutParams
                }

                requireView().findViewById<ConstraintLayout>(R.id.content_layout).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topToTop = R.id.finger_point_iv
                    layoutParams.startToEnd = R.id.finger_point_iv
                    layoutParams.marginStart = DisplayUtil.dip2px(requireContext(),10F)
                    this.layoutParams = layoutParams
                }

                Glide.with(requireContext()).load(R.mipmap.finger_point_br).into(
                    requireView().findViewById<ImageView>(R.id.finger_point_iv)
                )

            }
            BOTTOM_RIGHT -> {

                requireView().findViewById<ImageView>(R.id.finger_point_iv).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    this.layoutParams = layoutParams
                }

                requireView().findViewById<ConstraintLayout>(R.id.content_layout).apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topToTop = R.id.finger_point_iv
                    layoutParams.startToEnd = R.id.finger_point_iv
                    layoutParams.marginStart = DisplayUtil.dip2px(requireContext(),10F)
                    this.layoutParams = layoutParams
                }

                Glide.with(requireContext()).load(R.mipmap.finger_point_br).into(
                    requireView().findViewById<ImageView>(R.id.finger_point_iv)
                )

            }
            else -> {

            }
        }
    }

    /**
     * Places the finger using the target rectangle from the arguments. The stored window or screen
     * coordinates are used directly as positions inside total_layout, and the method must run
     * after layout because it reads measured sizes.
     */
    private fun handleFingerLocation(
        fingerView: View) {
        // Logs the type at error level on every call.
        Log.e("Dev",requireArguments().getInt("type", -1).toString())
        when (requireArguments().getInt("type", -1)) {
            TOP_LEFT -> {
                // The finger's bottom edge meets the target's top: for y=400 and a measured height
                // of 120, y becomes 280, while x lines up with the target's left edge.
                fingerView.y =
                    requireArguments().getInt("y").toFloat() - fingerView.measuredHeight

                fingerView.x =
                    requireArguments().getInt("x").toFloat()
            }
            TOP ->{
                fingerView.y =
                    requireArguments().getInt("y").toFloat() - fingerView.measuredHeight

                // The offset is half of finger_point_iv's measured width, not half of the target's
                // width as in TOP_RIGHT.
                fingerView.x =
                    requireArguments().getInt("x").toFloat() + requireView().findViewById<ImageView>(R.id.finger_point_iv).measuredWidth/2
            }
            TOP_RIGHT ->{
                fingerView.y =
                    requireArguments().getInt("y").toFloat() - fingerView.measuredHeight

                // Integer division drops the half pixel: a target 75 wide at x=100 gives x=137.
                fingerView.x =
                    requireArguments().getInt("x").toFloat() + requireArguments().getInt("width")/2
            }
            LEFT -> {
                fingerView.y =
                    requireArguments().getInt("y").toFloat() - fingerView.measuredHeight/2

                fingerView.x =
                    requireArguments().getInt("x").toFloat() -   fingerView.width + requireArguments().getInt("width")/2


            }
            RIGHT -> {
                fingerView.y =
                    requireArguments().getInt("y").toFloat() - requireArguments().getInt("height")

                fingerView.x =
                    requireArguments().getInt("x").toFloat() + requireArguments().getInt("width")/2

            }
            BOTTOM_LEFT -> {
                fingerView.y =
                    requireArguments().getInt("y").toFloat()

                fingerView.x =
                    requireArguments().getInt("x").toFloat() - fingerView.width + requireArguments().getInt("width")/2
            }
            BOTTOM ->{

                fingerView.y =
                    requireArguments().getInt("y").toFloat()

                fingerView.x =
                    requireArguments().getInt("x").toFloat() + requireArguments().getInt("width")/2
            }
            BOTTOM_RIGHT ->{
                fingerView.y =
                    requireArguments().getInt("y").toFloat()

                fingerView.x =
                    requireArguments().getInt("x").toFloat() + requireArguments().getInt("width")/2
            }
            -1 -> fingerView.visibility = View.GONE
            else -> {

            }
        }
    }

    override fun isBaseOnWidth(): Boolean {
        // true in landscape, so the scaling follows width; in portrait it follows height.
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun getSizeInDp(): Float {
        // Both orientations use the same 667 design size, measured along whichever side
        // isBaseOnWidth picks.
        return 667F
    }

    companion object {
        /**
         * Values 0 to 7 stored under "type". They choose both the constraint set and the finger
         * offsets, so a new value needs a branch in both when blocks.
         */
        const val TOP_LEFT = 0         //左上，手指在左上，要设置margin，背景在左边
        const val TOP = 1
        const val TOP_RIGHT = 2   //右上，背景在右边
        const val LEFT = 3        //左边，背景在上边
        const val RIGHT = 4       //右边，背景在上边
        const val BOTTOM_LEFT = 5 //左下
        const val BOTTOM = 6
        const val BOTTOM_RIGHT = 7

        /**
         * @param view          view
         * @param type          定义手指的位置
         * @param content       定义content文本
         * @param inWindow      是否获取相对于window的位置信息
         * @param maskDismiss   点击非高亮的蒙板，弹窗是否消失的标志
         */
        fun newInstance(
            view: View, type: Int, content: String = "", inWindow: Boolean = true,
            maskDismiss: Boolean = false
        ): GuideMaskDialog {
            // The rectangle is captured at call time, so the view must already be laid out;
            // otherwise its width and height are 0 and the highlight collapses to a point.
            val args = Bundle()
            val location = IntArray(2)

            // Window coordinates are relative to the view's own window, and screen coordinates add
            // that window's offset on the display. The choice should match where this dialog's
            // window sits.
            if (inWindow) {
                view.getLocationInWindow(location)
            } else {
                view.getLocationOnScreen(location)
            }
            args.run {
                putInt("x", location[0]) //location [x,y] [0] 为x, [1] 为y
                putInt("y", location[1])
                putInt("height", view.height)
                putInt("width", view.width)
                putInt("type", type)
                putString("content", content)
                putBoolean("cancel", maskDismiss)
            }
            // Everything the dialog needs travels in the arguments Bundle, so the geometry and
            // flags survive recreation.
            val fragment = GuideMaskDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
