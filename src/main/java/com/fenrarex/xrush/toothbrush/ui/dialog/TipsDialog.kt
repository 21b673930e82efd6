/*
 * A centred message dialog whose text comes from the content argument that newInstance stores. The
 * confirm and cancel buttons both run the same optional callback and then dismiss, so a caller
 * cannot tell which one was pressed. setCallback returns the dialog so it can be chained before
 * show.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R

/**
 * Description : 提示弹窗
 */
class TipsDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(content: String): TipsDialog {
            val dialog = TipsDialog()
            val bundle = Bundle()
            bundle.putString("content", content)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * When null, either button only dismisses the dialog.
     */
    private var tipsClick: OnTipsClick? = null

    override fun initData() {

    }

    override fun layoutId(): Int = R.layout.fragment_dialog_tips

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val tv = requireView().findViewById<TextView>(R.id.content_tv)
        // Shows no text if arguments or the content key are missing.
        tv.text = arguments?.getString("content")
        requireView().findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            // The callback runs before dismiss, while the dialog is still attached.
            tipsClick?.onTipsClick()
            dismiss()
        }
        requireView().findViewById<Button>(R.id.cancel).setOnClickListener {
            tipsClick?.onTipsClick()
            dismiss()
        }
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }


    fun setCallback(callback: OnTipsClick? = null): TipsDialog {
        this.tipsClick = callback
        return this
    }

    interface OnTipsClick {
        fun onTipsClick()
    }

    /**
     * Returns false to any caller that checks whether this dialog can be cancelled.
     */
    override fun isCancelable(): Boolean {
        return false
    }

}
