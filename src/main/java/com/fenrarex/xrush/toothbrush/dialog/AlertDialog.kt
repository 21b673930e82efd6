/*
 * Dialog with the dialogTransparent theme, plus a Builder that configures one instance and returns
 * it from create or show. Builder calls act on that instance at once, so order matters: views
 * exist only after setContentView, and a later size call overwrites an earlier one.
 */
package com.fenrarex.xrush.toothbrush.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R

/**
 * 通用对话框，通过 Builder 设置布局、尺寸与点击事件
 */
class AlertDialog(context: Context) : Dialog(context, R.style.dialogTransparent) {

    /**
     * The non-null assertion makes an id that is not in the layout throw NullPointerException
     * instead of returning null.
     */
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    fun setOnclickListener(id: Int, listener: (View) -> Unit) {
        findViewById<View>(id).setOnClickListener(listener)
    }

    /**
     * Only replaces the TextView's text; visibility is not changed.
     */
    fun setVisible(id: Int, text: String) {
        findViewById<TextView>(id).text = text
    }

    class Builder(context: Context) {
        /**
         * Created eagerly. Every Builder call, create and show all return this same dialog.
         */
        private val dialog = AlertDialog(context)

        fun setContentView(layoutId: Int): Builder {
            dialog.setContentView(layoutId)
            // Resets the size to wrap content, so setWidthAndHeight or fullWidth must be called
            // after this.
            dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return this
        }

        fun setWidthAndHeight(width: Int, height: Int): Builder {
            dialog.window?.setLayout(width, height)
            return this
        }

        fun setOnClickListener(viewId: Int, listener: View.OnClickListener): Builder {
            // Needs setContentView first, because the view is looked up in that layout.
            dialog.findViewById<View>(viewId).setOnClickListener(listener)
            return this
        }

        fun setOnKeyListener(listener: DialogInterface.OnKeyListener): Builder {
            dialog.setOnKeyListener(listener)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            dialog.setCancelable(cancelable)
            return this
        }

        fun fullWidth(): Builder {
            // Keeps the current height. Right after setContentView that height is WRAP_CONTENT, so
            // the result is full width by wrapped height.
            dialog.window?.let { it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, it.attributes.height) }
            return this
        }

        fun formBottom(fromBottom: Boolean): Builder {
            if (fromBottom) dialog.window?.setGravity(Gravity.BOTTOM)
            return this
        }

        fun create(): AlertDialog = dialog

        fun show(): AlertDialog {
            dialog.show()
            return dialog
        }
    }
}
