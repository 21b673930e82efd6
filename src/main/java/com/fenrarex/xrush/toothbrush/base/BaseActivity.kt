/*
 * Base activity that applies the stored interface language when the context is attached and runs a
 * fixed startup sequence in onCreate for its subclasses.
 */
package com.fenrarex.xrush.toothbrush.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO
import com.fenrarex.xrush.toothbrush.uitl.changeLanguageLowerN
import java.util.Locale

/**
 * Activity 模板代码
 */
abstract class BaseActivity : AppCompatActivity() {

    // 界面语言跟随 SP language_type (LoginActivity 切换语言后 recreate())
    override fun attachBaseContext(newBase: Context) {
        // Only "en" and "zh" trigger a call; any other stored value, including the default
        // "follow_system", leaves newBase as given.
        when (SPUtil.getString("language_type", "follow_system")) {
            "en" -> changeLanguageLowerN(newBase, Locale.ENGLISH)
            "zh" -> changeLanguageLowerN(newBase, Locale.CHINESE)
        }
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the init hooks so views exist in initView; data loads next and
        // listeners are attached last.
        setContentView(getLayoutResId())
        initView()
        initData()
        initListener()
    }

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    fun setSP(key: String, value: Boolean) {
        SPUtilNO.saveValue(key, value)
    }
}
