/*
 * DialogFragment that holds an optional CustomCallback for its host. When the view is destroyed it
 * drops the callback and clears the dialog's show, cancel and key listeners before the base
 * teardown.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import androidx.fragment.app.DialogFragment

/**
 * 视图销毁时释放回调与对话框监听，避免泄漏宿主
 */
open class NoLeakDialogFragment : DialogFragment() {

    interface CustomCallback {
        fun callback(what: Int, data: Any?)
    }

    protected var customCallback: CustomCallback? = null

    fun setCustomCallback(cb: CustomCallback): NoLeakDialogFragment {
        customCallback = cb
        return this
    }

    override fun onDestroyView() {
        customCallback = null
        dialog?.run {
            setOnShowListener(null)
            setOnCancelListener(null)
            setOnKeyListener(null)
        }
        super.onDestroyView()
    }
}
