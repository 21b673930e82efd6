/*
 * Binds leaderboard rows: rank, nickname, monthly gold total and a round avatar, with a default
 * image shown when the avatar fails to load.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.util.Base64

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.RankData

import de.hdodenhof.circleimageview.CircleImageView

class RankAdapter(layoutResId: Int = R.layout.item_rank_layout) :
    BaseQuickAdapter<RankData, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: RankData) {
        // nick_name holds Base64 text, whose bytes are decoded and read back as a UTF-8 String.
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this method
        // does not catch.
        helper.setText(R.id.rank_tv, item.rank.toString())
            .setText(
                R.id.rank_baby_name_iv,
                String(Base64.decode(item.nick_name.toByteArray(Charsets.UTF_8), Base64.DEFAULT))
            )
            .setText(R.id.star_weight, item.monthGoldTotal.toString())
        //头像
        Glide.with(mContext)
            .load(item.image_url)
            .apply(RequestOptions().error(R.mipmap.rank_header_default))
            .into(helper.itemView.findViewById<CircleImageView>(R.id.rank_baby_head_img_iv))
    }
}
