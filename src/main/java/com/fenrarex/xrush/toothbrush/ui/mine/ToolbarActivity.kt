/*
 * Shows a web page inside this screen with AgentWeb, using the title, address and "type" flag from
 * the launching intent. Back keys go to the web view first, and pause, resume and destroy are
 * passed to it before the activity's own handling.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.just.agentweb.AgentWeb
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

class ToolbarActivity : BaseActivity() {
    private lateinit var mAgentWeb: AgentWeb

    override fun getLayoutResId() = R.layout.activity_agreement

    override fun initView() {
        findViewById<TextView>(R.id.web_title).text = intent.getStringExtra("Title")
        // If "type" is true, the saved "userID" is added as a query parameter. For example, url
        // "a/b.html" with userID "42" loads "a/b.html?userId=42". If "type" is false, the url
        // loads unchanged.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<FrameLayout>(R.id.web_layout),
                FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(if (intent.getBooleanExtra("type", false)) intent.getStringExtra("url") + "?userId=" + SPUtil.getString("userID") else intent.getStringExtra("url") )
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }

    }

    override fun initData() {

    }

    /**
     * Returns true when AgentWeb consumed the key, for example by stepping back in its page
     * history. Otherwise the activity handles the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        if (mAgentWeb.handleKeyEvent(keyCode, event)) true else super.onKeyDown(keyCode, event)

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

}
