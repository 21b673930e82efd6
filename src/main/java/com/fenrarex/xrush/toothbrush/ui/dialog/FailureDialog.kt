/*
 * Shows a centered failure notice with a configurable image, optional "sorry" image, message and
 * one or two buttons. Everything is read from arguments written by newInstance. Each labeled
 * button calls its matching callback method and then dismisses, while the cancel button only
 * dismisses. The CustomAdapt overrides give this dialog its own screen-size adaptation from the
 * AutoSize library.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import me.jessyan.autosize.internal.CustomAdapt

class FailureDialog : BaseDialogFragment(), CustomAdapt {

    private var callback: OnBtnClick? = null

    companion object {
        fun newInstance(
            firstBtnTitle: String,
            secondBtnTitle: String? = null,
            content: String? = null,
            showSorry: Boolean = true,
            contentIv :Int = R.mipmap.dzl_cry)
                : FailureDialog {
            val fragment = FailureDialog()
            val args = Bundle()
            args.putString("firstBtnTitle", firstBtnTitle )
            args.putString("secondBtnTitle", secondBtnTitle)
            args.putString("content", content)
            args.putBoolean("showSorry", showSorry)
            args.putInt("contentIv", contentIv)
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutId() = R.layout.fragment_dialog_failure

    override fun getGravity() = Gravity.CENTER

    override fun initData() {

    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.first_btn).text = arguments?.getString("firstBtnTitle")
        requireView().findViewById<TextView>(R.id.first_btn).setOnClickListener {
            callback?.onFirstBtnClick()
            dismiss()
        }
        // The sorry image is hidden only when showSorry is false, and a missing flag counts as
        // true.
        if (!requireArguments().getBoolean("showSorry", true)) {
            (requireView().findViewById<ImageView>(R.id.sorry_iv)).visibility =View.GONE

        }
        // Without a contentIv argument, the default image that newInstance also uses is shown.
        requireView().findViewById<ImageView>(R.id.content_iv).setImageResource(requireArguments().getInt("contentIv", R.mipmap.dzl_cry))

        // The second button is shown and wired only for a non-empty title. A null or "" title
        // hides it, so onSecondBtnClick can only fire when a title was given.
        if (arguments != null && !requireArguments().getString("secondBtnTitle").isNullOrEmpty()) {
            (requireView().findViewById<TextView>(R.id.second_btn)).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.second_btn).text = requireArguments().getString("secondBtnTitle")
            requireView().findViewById<TextView>(R.id.second_btn).setOnClickListener {
                callback?.onSecondBtnClick()
                dismiss()
            }
        } else {
            (requireView().findViewById<TextView>(R.id.second_btn)).visibility = View.GONE
        }

        // An empty or missing message keeps whatever text the layout already has instead of
        // clearing it.
        if (arguments != null && !requireArguments().getString("content").isNullOrEmpty()) {
            (requireView().findViewById<TextView>(R.id.content_tv)).text = requireArguments().getString("content")
        }
        requireView().findViewById<Button>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setCallBack(callback: OnBtnClick? = null): FailureDialog {
        this.callback = callback
        return this
    }

    interface OnBtnClick {

        fun onFirstBtnClick()

        fun onSecondBtnClick()
    }

    override fun isCancelable(): Boolean {
        return false
    }

    /**
     * AutoSize scales this dialog against a 667 dp design size rather than the app-wide one.
     */
    override fun getSizeInDp(): Float {
        return 667f
    }

    /**
     * In landscape, adaptation is based on width; in portrait, it is based on height.
     */
    override fun isBaseOnWidth(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
