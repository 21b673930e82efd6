/*
 * Binds each msg into an activity row showing its title with either a text body or an image loaded
 * by Glide.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.msg

class ActivityAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_activity_layout) :
    BaseQuickAdapter<msg, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: msg) {
        // Content containing "http" anywhere is loaded as an image URL with the text view hidden;
        // any other content goes into the text view with the image hidden.
        if (item.activity_content.contains("http")) {
            helper.setGone(R.id.tv, false)
                .setGone(R.id.activity_iv, true)
            helper.setText(R.id.title, item.activity_title)
            Glide.with(mContext).load(item.activity_content)
                .into(helper.itemView.findViewById<ImageView>(R.id.activity_iv))
        } else {
            helper.setText(R.id.tv, item.activity_content)
                .setText(R.id.title, item.activity_title)
            helper.setGone(R.id.tv, true)
                .setGone(R.id.activity_iv, false)
        }
    }


}
