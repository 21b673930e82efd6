/*
 * Hosts the notice and activity message pages in a ViewPager; tapping the two header labels
 * switches to page 0 or 1.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.MsgPagerAdapter
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import kotlinx.android.synthetic.main.activity_message.*

/**
 * 消息：通知 / 活动
 */
class MessageActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_message

    override fun initView() {
        vp.adapter = MsgPagerAdapter(supportFragmentManager)
    }

    override fun initData() {
    }

    override fun initListener() {
        notice_tv.setOnClickListener { vp.currentItem = 0 }
        activity_tv.setOnClickListener { vp.currentItem = 1 }
    }
}
