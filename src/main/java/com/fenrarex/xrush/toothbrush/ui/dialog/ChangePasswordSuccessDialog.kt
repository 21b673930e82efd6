/*
 * Shows a centered result message after a password change, password recovery or registration. The
 * text and the main button label are chosen from an integer "type" argument. The main button
 * reports back through the base class's callback before closing.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onDebounceClick
import com.fenrarex.xrush.toothbrush.R

class ChangePasswordSuccessDialog : BaseDialogFragment() {
    override fun layoutId() = R.layout.fragment_change_password_success

    override fun getGravity() = Gravity.CENTER

    override fun initData() {

    }

    override fun initView() {
        // Type 1 pairs the recovery message with a login button, and type 2 pairs it with a
        // return-to-settings button. Any other value, including the default 0, shows the
        // registration message with a login button. requireArguments() throws if no arguments were
        // set, which newInstance always avoids.
        when (requireArguments().getInt("type", 0)) {
            1 -> {
                requireView().findViewById<TextView>(R.id.content_tv).text = getString(R.string.get_back_password_success)
                requireView().findViewById<TextView>(R.id.first_btn).text = getString(R.string.login)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.content_tv).text = getString(R.string.get_back_password_success)
                requireView().findViewById<TextView>(R.id.first_btn).text = getString(R.string.return_to_setting)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.content_tv).text = getString(R.string.register_success)
                requireView().findViewById<TextView>(R.id.first_btn).text = getString(R.string.login)
            }
        }
        // onDebounceClick ignores rapid repeated taps on the cancel button.
        requireView().findViewById<Button>(R.id.cancel).onDebounceClick {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.first_btn).setOnClickListener {
            // The callback, if set, receives code 0 and no data. It runs before dismiss, whatever
            // the type.
            customCallback?.callback(0, null)
            dismiss()
        }
    }

    companion object {
        /**
         * Only the type goes into the arguments, and initView reads it from there.
         */
        fun newInstance(type: Int): ChangePasswordSuccessDialog {
            val fragment = ChangePasswordSuccessDialog()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun isCancelable(): Boolean {
        return false
    }
}
