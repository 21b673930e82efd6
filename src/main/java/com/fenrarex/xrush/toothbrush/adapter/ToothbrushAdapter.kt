/*
 * Shows toothbrushes in a grid or list. It outlines the one at the stored click position as
 * selected and shows a lock over any that are not unlocked. The selection lives only in
 * `clickPosition` and is read during binding.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.ToothbrushInfo

class ToothbrushAdapter(layoutId: Int = R.layout.item_tooth_brush_layout) :
    BaseQuickAdapter<ToothbrushInfo, BaseViewHolder>(layoutId) {
    /**
     * -1 matches no adapter position, so no item starts out selected.
     */
    private var clickPosition: Int = -1
    override fun convert(helper: BaseViewHolder, item: ToothbrushInfo) {
        if (helper.adapterPosition == clickPosition) {
            helper.itemView.findViewById<FrameLayout>(R.id.tooth_brush_layout)
                .setBackgroundResource(R.drawable.brush_selected_shape)
        } else {
            helper.itemView.findViewById<FrameLayout>(R.id.tooth_brush_layout)
                .setBackgroundResource(R.drawable.brush_unselected_shape)
        }
        Glide.with(mContext).load(item.image_url)
            .into(helper.itemView.findViewById<ImageView>(R.id.tooth_brush))
        // The lock icon is visible exactly when `isUnLock` is false.
        helper.setGone(R.id.lock, !item.isUnLock)
    }

    /**
     * This only stores the position. The outlines change only when the caller makes the affected
     * rows rebind.
     */
    fun setClickPosition(position: Int) {
        this.clickPosition = position
    }

}
