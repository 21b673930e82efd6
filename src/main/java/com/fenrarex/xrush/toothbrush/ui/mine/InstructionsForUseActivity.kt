/*
 * Shows usage-instruction pages from InstructionPagerAdapter in a ViewPager; it loads no data and
 * registers no listeners.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.InstructionPagerAdapter
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import kotlinx.android.synthetic.main.activity_instructions_for_use.*

/**
 * 使用说明
 */
class InstructionsForUseActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_instructions_for_use

    override fun initView() {
        vp.adapter = InstructionPagerAdapter(supportFragmentManager)
    }

    override fun initData() {
    }

    override fun initListener() {
    }
}
