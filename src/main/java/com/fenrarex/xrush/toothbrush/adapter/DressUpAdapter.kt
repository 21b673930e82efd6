/*
 * Binds each AllSuit into a dress-up tile with its name and image, a status tag and frame, a buy
 * badge with its gold price, and a selected marker. The unlocked and locked styles are applied
 * first, and then the in-use style is laid over them. The order of the two blocks therefore
 * decides how an in-use suit looks.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.AllSuit
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView

class DressUpAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_dress_up_layout) : BaseQuickAdapter<AllSuit, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: AllSuit) {
        //已解锁
        if (item.isLock) {
            //装扮背景框
            helper.itemView.findViewById<FrameLayout>(R.id.dress_bg_layout).setBackgroundResource(R.drawable.dress_up_unlocked_bg)
            //装扮状态背景条
            helper.itemView.findViewById<TextView>(R.id.dress_up_status_iv).setBackgroundResource(R.drawable.dress_up_unlocked_tag_bg)
            helper.setText(R.id.dress_up_status_iv, R.string.unlocked)
            helper.itemView.findViewById<TextView>(R.id.dress_up_status_iv).setTextColor(Color.parseColor("#2EBF83"))
            helper.setGone(R.id.dress_up_status_iv, true)
            helper.setGone(R.id.buy_iv, false)
        } else {
            // A background resource of 0 clears the frame, and the price is written only for suits
            // whose isLock is false.
            helper.itemView.findViewById<FrameLayout>(R.id.dress_bg_layout).setBackgroundResource(0)
            helper.setGone(R.id.dress_up_status_iv, false)
            helper.setGone(R.id.buy_iv, true)
            helper.itemView.findViewById<StrokeTextView>(R.id.coin_value_tv).text = "${item.goldValue}"

        }
        //当前使用中
        if (item.using) {
            //装扮背景框
            helper.itemView.findViewById<FrameLayout>(R.id.dress_bg_layout).setBackgroundResource(R.drawable.dress_up_using_bg)
            //装扮状态背景条
            helper.itemView.findViewById<TextView>(R.id.dress_up_status_iv).setBackgroundResource(R.drawable.dress_up_using_tag_bg)
            // An in-use suit overrides the frame, tag text, colour and visibility set above,
            // whichever isLock branch ran.
            helper.setText(R.id.dress_up_status_iv, R.string.in_use)
            helper.itemView.findViewById<TextView>(R.id.dress_up_status_iv).setTextColor(Color.parseColor("#FFFFFF"))
            helper.setGone(R.id.dress_up_status_iv, true)
            helper.setGone(R.id.buy_iv, false)
        }
        // The selected marker is set one way or the other on every bind, so a recycled row never
        // keeps a stale marker.
        if (item.selected) {
            helper.setGone(R.id.selected_tag, true)
        } else {
            helper.setGone(R.id.selected_tag, false)
        }
        helper.setText(R.id.dress_up_tv, item.suit_detail)
        Glide.with(mContext).load(item.suit_img)
                .into(helper.itemView.findViewById<ImageView>(R.id.dress_up_iv))
    }
}
