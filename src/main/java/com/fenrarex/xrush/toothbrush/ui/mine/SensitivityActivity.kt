/*
 * Settings screen whose radio buttons carry an integer tag. The stored "sensitivity" value,
 * default 8, checks the button with that tag, and each change stores the checked button's tag back
 * as an Int.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.RadioButton
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import kotlinx.android.synthetic.main.activity_sensitivity.*

/**
 * 刷牙灵敏度：停止刷牙多少个采样后暂停视频（tag 为采样数）
 */
class SensitivityActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_sensitivity

    override fun initView() {
        // If no button has the stored value as its tag, all buttons stay unchecked.
        sensitivity_rg.findViewWithTag<RadioButton>(SPUtil.getInt("sensitivity", 8).toString())?.isChecked = true
    }

    override fun initData() {
    }

    override fun initListener() {
        sensitivity_rg.setOnCheckedChangeListener { group, checkedId ->
            SPUtil.saveValue("sensitivity", group.findViewById<View>(checkedId).tag.toString().toInt())
        }
    }
}
