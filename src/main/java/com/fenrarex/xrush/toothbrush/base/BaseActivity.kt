package com.fenrarex.xrush.toothbrush.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO

/**
 * Activity 模板代码
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
