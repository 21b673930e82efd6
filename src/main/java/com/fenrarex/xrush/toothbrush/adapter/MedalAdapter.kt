/*
 * Binds a sectioned medal list. Header rows show the section title. Content rows show a medal
 * whose picture, and whether its time label is visible, depend on whether the medal was earned.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.Section

class MedalAdapter(layoutResId: Int, sectionHeadResId: Int, data: MutableList<Section>) :
    BaseSectionQuickAdapter<Section, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    /**
     * setGone takes a visibility flag here, so head_line is shown when isMore is true and removed
     * from layout when it is false.
     */
    override fun convertHead(helper: BaseViewHolder, item: Section) {
        helper.setText(R.id.medal_head_title, item.header)
            .setGone(R.id.head_line, item.isMore)
    }

    override fun convert(helper: BaseViewHolder, item: Section) {
        val data = item.t
        // Earned medals load medal_url and show medal_time, while unearned ones load medal_wjsurl
        // and hide it.
        if (data.medal_status) {//已获得
            helper.setGone(R.id.medal_time,true)
            val medalIv = helper.itemView.findViewById<ImageView>(R.id.medal_iv)
            Glide.with(mContext)
                .load(data.medal_url)
                .into(medalIv)
        } else {
            helper.setGone(R.id.medal_time,false)
            val medalIv = helper.itemView.findViewById<ImageView>(R.id.medal_iv)
            Glide.with(mContext)
                .load(data.medal_wjsurl)
                .into(medalIv)
        }
        // Name and time text are set in both branches, so an unearned row still holds its time
        // string in the hidden view.
        helper.setText(R.id.medal_name_tv, data.medal_title)
            .setText(R.id.medal_time, data.medal_get_time)
    }
}
