/*
 * Binds each Footprint into a horizontally sized story card. The card shows its image, plus either
 * a lock overlay with a gold price or, once unlocked, a play button. Each bind resizes the card
 * from the RecyclerView width before MeasureHelper gets the position and count.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.Footprint
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.widget.MeasureHelper
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView

class FootprintAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_foot_print_layout) :
        BaseQuickAdapter<Footprint, BaseViewHolder>(layoutResId) {

    private var mPagePadding = 0
    /**
     * Together with mPagePadding, it sets the dp width kept free beside the card, which the width
     * formula counts twice.
     */
    private var mShowLeftCardWidth = 140
    private val mAdapterHelper = MeasureHelper()
    override fun convert(helper: BaseViewHolder, item: Footprint) {
        val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
        // With the defaults the argument is (0 + 140) * 2 = 280, so the card is the list width
        // minus DisplayUtil.dip2px for 280. This needs the adapter attached to a RecyclerView that
        // has been laid out.
        layoutParams.width = recyclerView.width - DisplayUtil.dip2px(mContext, (mPagePadding + mShowLeftCardWidth) * 2)
        helper.itemView.layoutParams = layoutParams
        mAdapterHelper.onBindViewHolder(helper.itemView,helper.adapterPosition,itemCount)
        Glide.with(mContext).load(item.story_img)
                .into(helper.itemView.findViewById<ImageView>(R.id.iv))
        Glide.with(mContext).load(item.story_img)
                .into(helper.itemView.findViewById<ImageView>(R.id.iv2))
        if (item.isUnLock) {
            helper.setGone(R.id.zj_lock, false)
                    .setGone(R.id.tv_q, false)
                    .setGone(R.id.cv, true)
                    .setGone(R.id.play_btn, true)
        } else {
            helper.setGone(R.id.zj_lock, true)
                    .setGone(R.id.tv_q, true)
            helper.itemView.findViewById<StrokeTextView>(R.id.coin_value_tv).text = "${item.goldValue}"
            helper.setGone(R.id.play_btn, false)
                    .setGone(R.id.cv, false)
        }
    }

}
