/*
 * Shows a centered, non-cancelable reward dialog that reports coins, and food when any is given.
 * newInstance puts the coin and food counts into the arguments. initView picks one of two layouts
 * from the food count and builds the texts from the coin and food string resources. The caller
 * attaches an OnBtnClick through setCallBack, which returns the dialog for chaining; that callback
 * is called after the receive button dismisses the dialog.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView

/**
 * 领取金币弹窗
 */

class ReceiveCoinDialog : BaseDialogFragment() {
    /**
     * Held only in this field, not in the arguments, so it is null unless setCallBack was called
     * on this same instance.
     */
    private var callback: OnBtnClick? = null

    companion object {

        /**
         * food defaults to 0, which selects the coin-only layout in initView.
         */
        fun newInstance(coin: Int, food: Int = 0): ReceiveCoinDialog {
            val fragment = ReceiveCoinDialog()
            val args = Bundle()
            args.putInt("coin", coin)
            args.putInt("food", food)
            fragment.arguments = args
            return fragment
        }
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_receive_coin
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun initView() {
        // If food is above 0, the combined layout is shown and the single-coin views are hidden.
        // For example, newInstance(30, 50) shows the coin label followed by 30 and the food label
        // followed by 50g. A missing food key or null arguments count as 0.
        if (arguments != null && (arguments?.getInt("food", 0) ?: 0) > 0) {
            requireView().findViewById<LinearLayout>(R.id.coin_and_food_layout).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.flash_bg).visibility = View.GONE
            requireView().findViewById<StrokeTextView>(R.id.content).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.coin_iv).visibility = View.GONE
            requireView().findViewById<StrokeTextView>(R.id.coin_value_tv).text =
                "${resources.getString(R.string.coin)} ${
                    arguments?.getInt(
                        "coin"
                    )
                }"
            requireView().findViewById<StrokeTextView>(R.id.food_value_tv).text =
                "${resources.getString(R.string.food)} ${
                    arguments?.getInt(
                        "food"
                    )
                }g"

        } else {
            // This is the coin-only case: newInstance(30) sets content to the coin label followed
            // by 30. Both branches set each view's visibility explicitly.
            requireView().findViewById<ImageView>(R.id.flash_bg).visibility = View.VISIBLE
            requireView().findViewById<StrokeTextView>(R.id.content).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.coin_iv).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.coin_and_food_layout).visibility =
                View.GONE
            requireView().findViewById<StrokeTextView>(R.id.content).text =
                "${resources.getString(R.string.coin)} ${arguments?.getInt("coin")}"
        }
        requireView().findViewById<Button>(R.id.receive_btn).setOnClickListener {
            // dismiss is requested before the callback runs; with no callback set, the button only
            // closes the dialog.
            dismiss()
            if (callback != null) {

                callback?.onConfirmClick()
            }
        }
    }

    override fun initData() {

    }

    /**
     * Calling it with null, or with no argument, clears any earlier callback.
     */
    fun setCallBack(callback: OnBtnClick? = null): ReceiveCoinDialog {
        this.callback = callback
        return this
    }

    interface OnBtnClick {
        fun onConfirmClick()
    }
}
