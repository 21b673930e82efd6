/*
 * Shows each feedback image path or URL as a thumbnail with a delete control.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R

class FeedbackImgAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_problem_iv_layout) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: String) {
        Glide.with(mContext).load(item)
            .skipMemoryCache(true)
            .into(helper.getView<ImageView>(R.id.iv))

        // Registering the delete view lets the adapter's item-child click listener receive taps on
        // it for this row.
        helper.addOnClickListener(R.id.delete)

    }

}
