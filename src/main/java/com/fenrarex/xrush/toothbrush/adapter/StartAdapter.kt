/*
 * Binds star rows and forwards taps on the star image and on the unlock button to an optional
 * OnClick callback. The item's isLock flag picks the picture URL and decides whether the coin
 * price shows. showUnlockBtn decides whether the unlock button is visible and wired. Listeners are
 * reattached on each bind, so each one captures the row's current item.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.StarInfo
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView

class StartAdapter(layoutResId: Int = R.layout.item_start_layout) :
    BaseQuickAdapter<StarInfo, BaseViewHolder>(layoutResId) {

    /**
     * Null until setCallBack is called, and while it is null, taps are ignored.
     */
    private var callBack: OnClick? = null

    interface OnClick {
        fun onUnlockClick(item: StarInfo)
        fun onStarClick(item: StarInfo)
    }

    override fun convert(helper: BaseViewHolder, item: StarInfo) {

        helper.setText(R.id.title, item.starName)
        with(helper.itemView.findViewById<ImageView>(R.id.startanim)) {
            setOnClickListener {
                if (callBack != null) {
                    callBack!!.onStarClick(item)
                }
            }
            // When isLock is true, starUrl is loaded and the coin price is hidden. When it is
            // false, starLockPicUrl is loaded and goldCoinValue is shown.
            Glide.with(mContext)
                .load(
                    if (item.isLock) {
                        item.starUrl
                    } else {
                        item.starLockPicUrl
                    }
                )
                .into(this)
            if (item.isLock) {
                helper.itemView.findViewById<LinearLayout>(R.id.coin_value_layout)
                    .visibility = View.INVISIBLE
            } else {
                helper.itemView.findViewById<LinearLayout>(R.id.coin_value_layout)
                    .visibility = View.VISIBLE
                helper.itemView.findViewById<StrokeTextView>(R.id.coin_value_tv)
                    .text = item.goldCoinValue.toString()
            }

            // A recycled row keeps the listener, and so the item, of whatever it showed before.
            // Clearing it first means only rows with showUnlockBtn get a listener, and that
            // listener is bound to this item.
            helper.itemView.findViewById<Button>(R.id.unlock_btn).setOnClickListener(null)
            if (item.showUnlockBtn) {
                helper.itemView.findViewById<Button>(R.id.unlock_btn).visibility =
                    View.VISIBLE
                helper.itemView.findViewById<Button>(R.id.unlock_btn).setOnClickListener {
                    if (callBack != null) {
                        callBack!!.onUnlockClick(item)
                    }
                }
            } else {
                helper.itemView.findViewById<Button>(R.id.unlock_btn).visibility =
                    View.INVISIBLE
            }
        }

    }

    /**
     * Passing nothing or null detaches the callback.
     */
    fun setCallBack(callBack: OnClick? = null) {
        this.callBack = callBack

    }
}
