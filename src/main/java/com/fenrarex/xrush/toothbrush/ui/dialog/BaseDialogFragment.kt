/*
 * Base dialog fragment that inflates layoutId and runs initView, then initData, once the view
 * exists. In onStart it gives the window a transparent background plus the size and gravity from
 * getWidth, getHeight and getGravity.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenrarex.xrush.toothbrush.R

/**
 * DialogFragment 模板代码
 */
abstract class BaseDialogFragment : NoLeakDialogFragment() {

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    /**
     * The defaults give a full-width, wrap-height dialog at the bottom; subclasses override them
     * to change this.
     */
    open fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getGravity(): Int = Gravity.BOTTOM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before DialogFragment creates its dialog, or the style is not
        // applied.
        setStyle(STYLE_NO_TITLE, R.style.dialogTransparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog, and the window setup is then
        // skipped.
        val dialog = dialog ?: return
        dialog.setCancelable(isCancelable)
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(getWidth(), getHeight())
            it.setGravity(getGravity())
        }
    }
}
