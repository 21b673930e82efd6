/*
 * Sets up the app's SDKs once per process: crash reporting, the WeChat API, downloads, Facebook,
 * the album loader, screen sizing, the BLE scanner and skin support. It then applies the saved
 * language and skin. The companion exposes CONTEXT and mWxApi to the rest of the app. Both are
 * assigned only in onCreate, so reading either earlier throws.
 */
package com.fenrarex.xrush.toothbrush

import android.app.Application
import android.bluetooth.le.ScanSettings
import android.content.Context

import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.ScanConfiguration
import cn.wandersnail.ble.ScannerType
import cn.wandersnail.commons.poster.ThreadMode

import com.downloader.PRDownloader
import com.facebook.FacebookSdk
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenrarex.xrush.toothbrush.uitl.MediaLoader
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.appCurrentLocal
import com.fenrarex.xrush.toothbrush.uitl.changeLanguageLowerN
import com.fenrarex.xrush.toothbrush.uitl.changeSkin
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig

import java.util.Locale

import kotlin.properties.Delegates

import me.jessyan.autosize.AutoSizeConfig

import skin.support.SkinCompatManager
import skin.support.app.SkinAppCompatViewInflater
import skin.support.app.SkinCardViewInflater
import skin.support.constraint.app.SkinConstraintViewInflater
import skin.support.design.app.SkinMaterialViewInflater

class XrushApp : Application() {
    companion object {
        /**
         * Delegates.notNull throws IllegalStateException on any read before onCreate assigns the
         * application context.
         */
        var CONTEXT by Delegates.notNull<Context>()
        lateinit var mWxApi: IWXAPI
    }

    override fun onCreate() {
        super.onCreate()
        CrashReport.initCrashReport(applicationContext,
                "YOUR_BUGLY_APP_ID",
                false)
        registerToWX()
        PRDownloader.initialize(this@XrushApp)
        CONTEXT = applicationContext
        FacebookSdk.sdkInitialize(this@XrushApp)
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(MediaLoader())
                .build())
        // Resets showActivity to false on every process start.
        SPUtil.saveValue("showActivity",false)
        // AutoSize ignores the system font scale, and fragments get no custom adaptation.
        AutoSizeConfig.getInstance().isExcludeFontScale=true
        AutoSizeConfig.getInstance().isCustomFragment = false

        // Scans for 8000 ms in balanced mode, taking only BLE advertisements and skipping devices
        // the system already has connected.
        val scanConfiguration = ScanConfiguration()
            .setScanSettings(ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build())
            // 是否接收已连接的系统设备的广播
            .setAcceptSysConnectedDevice(false)
            // 指定扫描时长
            .setScanPeriodMillis(8000)
            // 是否只接收ble设备广播
            .setOnlyAcceptBleDevice(true)
        val builder = EasyBLE.getBuilder()
        // Uses an LE scanner, observers need no annotation, and callbacks default to the main
        // thread; the built instance is then initialized with this application.
        val ble = builder.setScanConfiguration(scanConfiguration)
            .setScannerType(ScannerType.LE)
            .setObserveAnnotationRequired(false)
            .setMethodDefaultThreadMode(ThreadMode.MAIN)
            .build()
        ble.initialize(this)

        // Skins AppCompat, Material, ConstraintLayout and CardView views but not the status bar or
        // window background, and loads the skin before setLanguageAndSkin may switch it.
        SkinCompatManager.withoutActivity(this)
            .addInflater(SkinAppCompatViewInflater())           // 基础控件换肤初始化
            .addInflater(SkinMaterialViewInflater())            // material design 控件换肤初始化[可选]
            .addInflater(SkinConstraintViewInflater())          // ConstraintLayout 控件换肤初始化[可选]
            .addInflater(SkinCardViewInflater())                // CardView v7 控件换肤初始化[可选]
            .setSkinStatusBarColorEnable(false)                 // 关闭状态栏换肤
            .setSkinWindowBackgroundEnable(false)               // 关闭windowBackground换肤
            .loadSkin()
        setLanguageAndSkin()
    }

    private fun registerToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        mWxApi.registerApp("YOUR_WECHAT_APP_ID")
    }

    private fun setLanguageAndSkin() {
        // Under follow_system, a system language ending in en picks the en skin and any other
        // picks the default skin, with the locale left alone. A stored en or zh also forces
        // English or Chinese, and any other value changes nothing.
        when (SPUtil.getString("language_type", "follow_system")) {
            "follow_system" ->
                if (appCurrentLocal().language.endsWith("en")) changeSkin("en")
                else changeSkin()

            "en" -> {
                changeSkin("en")
                changeLanguageLowerN(this, Locale.ENGLISH)
            }
            "zh" -> {
                changeSkin()
                changeLanguageLowerN(this, Locale.CHINESE)
            }
            else -> {

            }
        }
    }
}
