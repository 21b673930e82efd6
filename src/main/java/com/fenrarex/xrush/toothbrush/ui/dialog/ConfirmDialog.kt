/*
 * Shows a centered yes/no prompt whose message text comes from the arguments. Confirm calls an
 * optional listener and then closes, while cancel only closes.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R

class ConfirmDialog : BaseDialogFragment() {

    /**
     * 确认回调
     */
    private var confirmClick: OnConfirmClick? = null

    companion object {
        /**
         * 使用该方法显示界面
         */
        fun newInstance(content: String): ConfirmDialog {
            val fragment = ConfirmDialog()
            val args = Bundle()
            args.putString("content", content)
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutId() = R.layout.fragment_dialog_confirm

    override fun initData() {

    }

    override fun initView() {
        // A missing argument leaves the text empty, because a null is set.
        requireView().findViewById<TextView>(R.id.content_tv).text = arguments?.getString("content")

        requireView().findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            // The listener runs before dismiss, so it can still use the dialog's state. With no
            // listener, confirm acts like cancel.
            confirmClick?.onConfirmClick()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
    }
    /**
     * Returns this so it can be chained after newInstance; passing null or nothing clears the
     * listener.
     */
    fun setCallback(callback: OnConfirmClick? = null) :ConfirmDialog{
        this.confirmClick = callback
        return this
    }
    interface OnConfirmClick {
        fun onConfirmClick()
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getGravity() = Gravity.CENTER
}
