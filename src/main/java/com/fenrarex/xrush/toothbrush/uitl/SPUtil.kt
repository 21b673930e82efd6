package com.fenrarex.xrush.toothbrush.uitl

import android.content.Context
import com.fenrarex.xrush.toothbrush.XrushApp

/**
 * 一个SharedPreferences文件的读写
 */
open class SPStore(private val name: String) {
    /**
     * Read on every access, so nothing is cached here.
     */
    private val sp get() = XrushApp.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun saveValue(key: String, value: Any?) {
        val editor = sp.edit()
        // Other types, such as Double, are not written. Null removes the key.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            null -> editor.remove(key)
        }
        // apply() writes asynchronously. Reads right after still see the new value in memory.
        editor.apply()
    }

    /**
     * Never returns null. A stored null falls back to default.
     */
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    fun getInt(key: String, default: Int = 0) = sp.getInt(key, default)

    fun getBoolean(key: String, default: Boolean = false) = sp.getBoolean(key, default)

    fun remove(key: String) = sp.edit().remove(key).apply()

    fun clear() = sp.edit().clear().apply()
}

/**
 * 用户数据，退出登录时clear()
 */
object SPUtil : SPStore("xrush")
