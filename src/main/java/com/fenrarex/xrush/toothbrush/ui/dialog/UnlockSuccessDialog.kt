/*
 * Shows an unlock message with the text passed to newInstance and plays unlock_success.mp3 one
 * second after the view is set up. A tap on the animation area reports code 0 through
 * customCallback and closes the dialog. Through AndroidAutoSize's CustomAdapt, it sizes itself
 * against a 667 dp screen side.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import me.jessyan.autosize.internal.CustomAdapt

class UnlockSuccessDialog : BaseDialogFragment(), CustomAdapt {
    companion object {
        fun newInstance(content: String) = UnlockSuccessDialog().apply {
            arguments = Bundle().apply {
                putString("content", content)
            }
        }
    }

    override fun layoutId(): Int = R.layout.fragment_dialog_unlock_success

    override fun initView() {
        requireView().findViewById<TextView>(R.id.lock_start_name).text =
            arguments?.getString("content")
        requireView().findViewById<FrameLayout>(R.id.lock_anim_layout).setOnClickListener {
            customCallback?.callback(0, null)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.lock_start_name).postDelayed(
            {
                // The context check skips the sound if the dialog was detached during the delay.
                context?.let { MediaPlayerUtil.getInstance()?.playMP3(it, "unlock_success.mp3", null) }
            }, 1000
        )
    }

    override fun initData() {

    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun isBaseOnWidth(): Boolean {
        // In landscape the width is taken as 667 dp; otherwise the height is.
        return resources.configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    }

    override fun getSizeInDp(): Float {
        return 667f
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }
}
