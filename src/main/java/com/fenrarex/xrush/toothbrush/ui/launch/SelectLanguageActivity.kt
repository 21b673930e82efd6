/*
 * Lets the user pick the app language from two rows. Each tap turns a row index into a Locale
 * through getLocale and passes it, with the current intent, to the locale plugin's LocaleHelper,
 * which applies it through ActivityHelper. The activity registers itself as the interface-update
 * listener in initView. It unregisters the plugin's language broadcast receiver in onDestroy,
 * before calling super.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import com.mallotec.reb.localeplugin.utils.ActivityHelper
import com.mallotec.reb.localeplugin.utils.BroadcastReceiverManager
import com.mallotec.reb.localeplugin.utils.LocaleHelper
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import java.util.Locale

class SelectLanguageActivity : BaseActivity(), ActivityHelper.OnUpdateInterfaceListener {

    override fun initView() {
        //设置更新界面的监听器
        ActivityHelper.getInstance().setOnUpdateInterfaceListener(this)
        findViewById<LinearLayout>(R.id.chinese_ll).setOnClickListener {
            LocaleHelper.getInstance().language(getLocale(0)).apply(this, intent, ActivityHelper.getInstance())
        }
        findViewById<LinearLayout>(R.id.english_ll).setOnClickListener {
            LocaleHelper.getInstance().language(getLocale(1)).apply(this, intent, ActivityHelper.getInstance())
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_select_language

    override fun initData() {

    }

    override fun updateInterface(context: Context, intent: Intent?) {

    }

    override fun initListener() {

    }

    override fun onDestroy() {
        //解绑语言切换广播
        BroadcastReceiverManager.unregisterBroadcastReceiver(this)
        super.onDestroy()
    }

    /**
     * Maps a row index to a locale: 0 gives Locale.ROOT, 1 gives Locale.ENGLISH, and any other
     * value keeps the Locale.SIMPLIFIED_CHINESE default.
     */
    private fun getLocale(which: Int): Locale {
        var locale = Locale.SIMPLIFIED_CHINESE
        when (which) {
            0 -> {
                locale = Locale.ROOT
            }
            1 -> {
                locale = Locale.ENGLISH
            }
        }
        return locale
    }

}
