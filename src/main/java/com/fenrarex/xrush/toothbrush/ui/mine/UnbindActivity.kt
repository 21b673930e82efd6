/*
 * Asks whether to unbind. Confirming removes the stored "bleMac" entry and closes the screen,
 * while cancelling only closes it. initView makes the status bar translucent with light-mode
 * icons.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.widget.TextView

import com.jaeger.library.StatusBarUtil
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

class UnbindActivity : BaseActivity(){
    override fun getLayoutResId(): Int =R.layout.activity_unbind_activity

    override fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<TextView>(R.id.untie).setOnClickListener {
            // Later reads of "bleMac" through SPUtil find no entry.
            SPUtil.remove("bleMac")
            finish()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
        }
    }
}
