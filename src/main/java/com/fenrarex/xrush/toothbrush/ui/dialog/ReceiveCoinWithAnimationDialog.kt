/*
 * Shows a full-screen, transparent coin-reward dialog with a layout chosen by screen orientation.
 * On view creation it plays a sound, fades in the button, flash background and amount text, and
 * grows the coin while it moves toward its constraint-circle centre. Tapping the button plays a
 * second sound and fades the whole layout out. The callback's confirm method then runs and the
 * dialog closes. The three animators are kept as fields so onDestroy can cancel them. Callers
 * build it with newInstance and may chain setCallBack before showing it.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView
import me.jessyan.autosize.internal.CustomAdapt

class ReceiveCoinWithAnimationDialog : NoLeakDialogFragment(),CustomAdapt{

     /**
      * Called only when the dismiss fade reaches its last frame; if it is null, the dialog just
      * closes.
      */
     private var callback: ReceiveCoinDialog.OnBtnClick?=null

     private var showBGAni= ValueAnimator.ofFloat(0f,1f)
     private var showCoinAni= ValueAnimator.ofFloat(0f,1f)
    private var dissmissAni= ValueAnimator.ofFloat(0f,1f)

    companion object{
        // The amount goes into the arguments under "coin" so onViewCreated can read it after the
        // fragment is recreated.
        fun newInstance(coin:Int): ReceiveCoinWithAnimationDialog {
            return ReceiveCoinWithAnimationDialog().apply {
                arguments=Bundle().apply {
                    putInt("coin",coin)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.dialogTransparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The orientation test here matches the one in isBaseOnWidth and getSizeInDp, so the
        // layout and the screen-size basis always agree.
        return if (context!=null&& resources.configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){
            inflater.inflate(R.layout.fragment_dialog_receive_coin_with_animation_landscape,container,false)
        }else{
            inflater.inflate(R.layout.fragment_dialog_receive_coin_with_animation,container,false)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window?.let { window ->
                val params: WindowManager.LayoutParams = window.attributes
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // Width and height are set to MATCH_PARENT so the fading backdrop covers the whole
                // window.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT

                //消除对话框之间过渡动画
                params.windowAnimations = 0
                window.attributes = params
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For a coin value of 5, the text is the coin string, a space, then 5; if the fragment has
        // no arguments, the word null is appended instead.
        requireView().findViewById<StrokeTextView>(R.id.content).text=resources.getString(
            R.string.coin) + " " + arguments?.getInt("coin")

        Glide.with(this).load(R.mipmap.coin_shining).into(requireView().findViewById<ImageView>(R.id.coin_iv))

        // This fade and the coin animation start in the same frame, and both last 500 ms.
        showBGAni.apply {
            duration=500
            interpolator= LinearInterpolator()
            addUpdateListener { anim->
                val v=anim.animatedValue as Float
                //透明度变化
                requireView().findViewById<Button>(R.id.receive_btn).alpha=v
                requireView().findViewById<ImageView>(R.id.flash_bg).alpha=v
                requireView().findViewById<StrokeTextView>(R.id.content).alpha=v
            }
            start()
        }


        showCoinAni.apply {
            duration=500
            interpolator= LinearInterpolator()
            addUpdateListener { anim->
                val  v=anim.animatedValue as Float
                // 缩放比例变化
                requireView().findViewById<ImageView>(R.id.coin_iv).scaleX=v
                requireView().findViewById<ImageView>(R.id.coin_iv).scaleY=v

                val params= requireView().findViewById<ImageView>(R.id.coin_iv).layoutParams as ConstraintLayout.LayoutParams
                // The circle radius shrinks from 150dp at v=0 to 75dp at v=0.5 and to 0 at v=1.
                // Reassigning layoutParams on the next line makes the new radius take effect.
                params.circleRadius=(DisplayUtil.dip2px(requireContext(),150f) * (1-v)).toInt()
                requireView().findViewById<ImageView>(R.id.coin_iv).layoutParams=params
            }
            start()
        }



        requireView().findViewById<Button>(R.id.receive_btn).setOnClickListener {
            //消失动画已开始，只领取一次
            if (dissmissAni?.isStarted == true) return@setOnClickListener
            MediaPlayerUtil.getInstance()?.apply {
                stopMP3()
            }
            MediaPlayerUtil.getInstance()?.apply {
                playMP3(requireContext(),"get_coin_for_ani.mp3",null)
            }
            dissmissAni.apply {
                duration=500
                interpolator= LinearInterpolator()
                addUpdateListener { anim->
                    val v=anim.animatedValue as Float
                    requireView().findViewById<ConstraintLayout>(R.id.total_layout).alpha=1-v
                    // With a linear 0-to-1 animator, the final frame reports exactly 1, so the
                    // callback and dismiss happen after the layout is fully transparent.
                    if (v==1f){
                        callback?.onConfirmClick()
                        dismiss()
                    }

                }
                start()
            }
        }

        // The opening sound plays once per view creation, alongside the fade-in.
        MediaPlayerUtil.getInstance()?.apply {
            playMP3(requireContext(),"receive_coin.mp3",null)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Running animators are cancelled so their update listeners stop touching the view after
        // the fragment is destroyed.
        if (showBGAni?.isRunning==true){
            showBGAni?.cancel()
        }
        if (showCoinAni?.isRunning==true){
            showCoinAni?.cancel()
        }
        if (dissmissAni?.isRunning==true){
            dissmissAni?.cancel()
        }
        showBGAni=null
        showCoinAni=null
        dissmissAni=null
    }


    fun setCallBack(callback: ReceiveCoinDialog.OnBtnClick?=null): ReceiveCoinWithAnimationDialog {
        this.callback=callback
       return this
    }

    /**
     * In landscape, screen adaptation scales by width against an 800dp design size; otherwise it
     * scales by height against 667dp, as getSizeInDp returns.
     */
    override fun isBaseOnWidth(): Boolean {
        return if (context!=null&& resources.configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){
            return true
        }else{
            false
        }
    }

    override fun getSizeInDp(): Float {

        return if (context!=null&& resources.configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){
            return 800f
        }else{
            667f
        }
    }
}
