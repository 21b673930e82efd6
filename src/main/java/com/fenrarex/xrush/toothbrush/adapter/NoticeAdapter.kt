/*
 * Binds each msg row to one text view, joining push_title and push_content with two line breaks so
 * that a blank line separates the title from the content.
 */
package com.fenrarex.xrush.toothbrush.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.msg

class NoticeAdapter(layoutResId: Int = R.layout.item_notice_layout) :
    BaseQuickAdapter<msg, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: msg) {

        helper.setText(R.id.content, item.push_title + "\n\n" + item.push_content)
    }
}
