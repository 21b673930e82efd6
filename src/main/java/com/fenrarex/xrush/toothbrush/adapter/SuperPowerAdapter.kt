/*
 * Binds super-power cards: three flags each toggle status views, then the title, description, gold
 * price and two images are filled in. Every flag sets visibility in both branches, so a recycled
 * card never keeps the previous item's state.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.SuperPowerInfo
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView

import de.hdodenhof.circleimageview.CircleImageView

class SuperPowerAdapter(layoutResId: Int = R.layout.item_super_power_layout) :
    BaseQuickAdapter<SuperPowerInfo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: SuperPowerInfo) {
        //是否已解锁
        if (item.unlocked_status) {
            // setGone takes a visibility flag: an unlocked power hides the lock icon and the
            // unlock button, and a locked one shows both.
            helper.setGone(R.id.sp_lock_iv, false)
                .setGone(R.id.unlock_sp_btn, false)
        } else {
            helper.setGone(R.id.sp_lock_iv, true)
                .setGone(R.id.unlock_sp_btn, true)
        }

        //是否选中
        if (item.selected) {
            // selected_tag is shown only for the selected item.
            helper.setGone(R.id.selected_tag, true)
        } else {
            helper.setGone(R.id.selected_tag, false)
        }

        //使用中
        if (item.using) {
            // sp_using_status_iv is shown only while item.using is true.
            helper.setGone(R.id.sp_using_status_iv, true)
        } else {
            helper.setGone(R.id.sp_using_status_iv, false)
        }

        // Texts are assigned straight to the views, so the title and description replace whatever
        // the recycled card showed.
        helper.itemView.findViewById<TextView>(R.id.super_power_title_tv).text =
            item.powers_name

        helper.itemView.findViewById<TextView>(R.id.super_power_des_tv).text =
            item.powersDescription

        helper.itemView.findViewById<StrokeTextView>(R.id.coin_value_tv).text =
            item.goldValue.toString()

        //背景图片
        Glide.with(mContext)
            .load(item.powersCover)
            .into(helper.itemView.findViewById<QMUIRadiusImageView>(R.id.bg))

        //超能力头像
        Glide.with(mContext)
            .load(item.powers_url)
            .into(helper.itemView.findViewById<CircleImageView>(R.id.avatar))
    }
}
