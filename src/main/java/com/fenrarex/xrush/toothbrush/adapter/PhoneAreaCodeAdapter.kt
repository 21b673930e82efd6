/*
 * Binds area-code rows and shows a letter header above the first row of each nameSort group by
 * comparing each row with an earlier data entry.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.util.Log

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.CityCodeModel

class PhoneAreaCodeAdapter(layoutResId: Int = R.layout.item_phone_area_code_layout) :
    BaseQuickAdapter<CityCodeModel, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: CityCodeModel) {
        // The row is compared with data[adapterPosition - 2], so at adapterPosition 5 that is
        // data[3]. Below position 2 there is nothing to compare with, so the row shows its letter
        // header.
        val preIndex = if (helper.adapterPosition - 2 >= 0) data[helper.adapterPosition - 2].nameSort else ""
        helper.setText(R.id.city_name_tv, item.cityName)
            .setText(R.id.code, item.areaCode)
        Log.d("cxx", "${helper.adapterPosition} ${item.nameSort} ${preIndex}")
        // A new letter shows letter_index_layout with that letter and hides the top line, while a
        // repeated letter does the reverse.
        if (item.nameSort != preIndex) {
            helper.setGone(R.id.letter_index_layout, true)
                .setGone(R.id.view_item_top_line, false)
                .setText(R.id.letter_index, item.nameSort)
        } else {
            helper.setGone(R.id.view_item_top_line, true)
                .setGone(R.id.letter_index_layout, false)
        }
    }
}
