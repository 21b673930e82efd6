package com.fenrarex.xrush.toothbrush.uitl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Process
import android.view.View
import androidx.core.os.ConfigurationCompat
import cn.jpush.android.api.JPushInterface
import com.fenrarex.xrush.toothbrush.XrushApp
import com.google.gson.Gson
import java.util.Locale
import skin.support.SkinCompatManager

/**
 * 换肤：name为空时恢复默认（中文）皮肤，"en"为内置英文皮肤
 */
fun changeSkin(name: String = "") {
    // An empty name restores the default skin. Other names load a built-in skin.
    if (name.isEmpty()) SkinCompatManager.getInstance().restoreDefaultTheme()
    else SkinCompatManager.getInstance().loadSkin(name, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN)
}

/**
 * The first, preferred locale of the app's configuration.
 */
fun appCurrentLocal(): Locale = ConfigurationCompat.getLocales(XrushApp.CONTEXT.resources.configuration)[0]

fun systemCurrentLocal(): Locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]

@Suppress("DEPRECATION")
fun changeLanguageLowerN(context: Context, locale: Locale) {
    val res = context.resources
    val config = res.configuration
    config.setLocale(locale)
    res.updateConfiguration(config, res.displayMetrics)
}

// 重启应用以重新加载语言
fun restartApp(activity: Activity) {
    // Relaunches in a new task and kills this process, so resources load again with the new
    // language. Without a launch intent, the app only exits.
    activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let {
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(it)
    }
    activity.finish()
    Process.killProcess(Process.myPid())
}

/**
 * 当前语言："en" 或 "zh"
 */
fun getLanguageStr() = when (val type = SPUtil.getString("language_type", "follow_system")) {
    "follow_system" -> if (systemCurrentLocal().language.endsWith("en")) "en" else "zh"
    else -> type
}

fun getVersionCode(context: Context) = BaseTool.getVersionCode(context)

fun getDeviceBrand(): String = Build.BRAND

fun getSystemModel(): String = Build.MODEL

fun Map<String, *>.toJson(): String = Gson().toJson(this)

/**
 * 初始化极光推送，别名为"xrush"+userID
 */
fun Context.initJPush() {
    JPushInterface.init(this)
    // An empty userID gives the alias "xrush" alone.
    JPushInterface.setAlias(this, 1, "xrush" + SPUtil.getString("userID"))
}

// 选中放大
fun addClickScale(view: View) = view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()

/**
 * Restores the scale set by addClickScale, over the same 150ms.
 */
fun addClickDefault(view: View) = view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
