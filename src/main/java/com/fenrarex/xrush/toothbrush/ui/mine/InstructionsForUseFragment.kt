/*
 * One usage-instruction page whose image and text come from its position argument.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import androidx.core.os.bundleOf
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_instructions_for_use.*

/**
 * 使用说明的一页：图片和文字
 */
class InstructionsForUseFragment : BaseFragment() {

    companion object {
        fun newInstance(position: Int) =
            InstructionsForUseFragment().apply { arguments = bundleOf("position" to position) }
    }

    override fun getLayoutResId() = R.layout.fragment_instructions_for_use

    override fun initView() {
        val position = requireArguments().getInt("position")
        // Position 0 gets the binding page; every other position, not only 1, gets the charging
        // page.
        instruction_iv.setImageResource(if (position == 0) R.mipmap.brush_smile else R.mipmap.battery_100)
        instruction_tv.setText(if (position == 0) R.string.instruction_bind else R.string.instruction_charge)
    }

    override fun initData() {
    }
}
