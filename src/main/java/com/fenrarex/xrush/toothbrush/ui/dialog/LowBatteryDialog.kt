/*
 * Shows a centered low-battery notice whose single button only dismisses it.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R

class LowBatteryDialog : BaseDialogFragment() {
    override fun layoutId() = R.layout.fragment_dialog_low_battery

    override fun getGravity() = Gravity.CENTER

    override fun initData() {

    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.sure_tv).setOnClickListener {
            dismiss()
        }
    }

    override fun isCancelable(): Boolean {
        return false
    }

    companion object {
        /**
         * The arguments are optional; the shown code never reads them.
         */
        fun newInstance(args: Bundle? = null): LowBatteryDialog {
            val fragment = LowBatteryDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
