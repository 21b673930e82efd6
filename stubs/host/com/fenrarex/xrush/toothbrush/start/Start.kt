// Host for the app's start, standing in for an Android device: there is no device or emulator here, so
// Robolectric runs XrushApp and the launcher Activity against the backend stand-in on 127.0.0.1, the launch video
// is played to its end (the display's surface and the media player are Robolectric's), and the screen that opens
// is printed: the Activity's name and its visible texts. It drives the app like a user would and asserts nothing.
package com.fenrarex.xrush.toothbrush.start

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.server.WeChatAuth
import com.fenrarex.xrush.toothbrush.server.XrushBackend
import com.fenrarex.xrush.toothbrush.ui.launch.LaunchActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import kotlin.system.exitProcess

private var running: XrushBackend? = null

/** The backend stand-in, started once, with the app pointed at it (RetrofitClient reads xrush.baseUrl). */
val backend: XrushBackend
    @Synchronized get() = running ?: XrushBackend.start().also { running = it; System.setProperty("xrush.baseUrl", it.baseUrl) }

/** WeChat's sign-in stand-in, started once, with the app pointed at it (ChangeBaseUrlInterceptor reads xrush.wechatUrl). */
val weChat: WeChatAuth by lazy { WeChatAuth.start().also { System.setProperty("xrush.wechatUrl", it.baseUrl) } }

/** Stops the backend, runs [whileDown] with nothing on its port, then starts a new one there (its state starts afresh). */
fun restartBackend(whileDown: () -> Unit = {}) {
    val port = java.net.URI(backend.baseUrl).port
    backend.stop()
    try {
        whileDown()
    } finally {
        running = XrushBackend.start(port)
    }
}

fun main() {
    val result = JUnitCore.runClasses(AppHost::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Advances the app's clock and lets the main and background loopers run. */
fun runFor(millis: Long) {
    val main = shadowOf(Looper.getMainLooper())
    var left = millis
    do {
        val step = minOf(left, 100L)
        main.idleFor(Duration.ofMillis(step))
        Thread.sleep(5)
        main.idle()
        left -= step
    } while (left > 0)
}

/** Runs the app until the condition holds (the player and the network run on threads of their own). */
fun runUntil(timeoutMillis: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done() && System.currentTimeMillis() < end) runFor(100)
}

/** Plays a JiaoZi video to its end: the display's surface becomes available and the player runs. */
fun playToEnd(video: Jzvd, durationMillis: Int = 3000) {
    ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(durationMillis, 0) }
    video.mediaInterface.onSurfaceTextureAvailable(SurfaceTexture(false), 1, 1)
    runUntil { video.state == Jzvd.STATE_AUTO_COMPLETE || JZUtils.scanForActivity(video.context).isFinishing }
}

/**
 * From now on, records the app's sounds (the mp3 assets given to a MediaPlayer) by name, in the order played; each
 * lasts 100 ms. The app's sound player starts afresh (one an earlier test left playing would skip every sound).
 */
fun recordSounds(): List<String> {
    com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil.getInstance()?.destroyMediaPlayer()
    val assets = RuntimeEnvironment.getApplication().assets
    val names = assets.list("")!!.filter { it.endsWith(".mp3") }.associateBy { assets.openFd(it).startOffset }
    val played = java.util.Collections.synchronizedList(mutableListOf<String>())
    DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
    ShadowMediaPlayer.setMediaInfoProvider { source: DataSource ->
        names.entries.firstOrNull { DataSource.toDataSource(java.io.FileDescriptor(), it.key, 0) == source }?.let { played += it.value }
        ShadowMediaPlayer.MediaInfo(100, 0)
    }
    return played
}

/** The Activity's name and the texts a user sees on it. */
fun describe(activity: Activity): String {
    val texts = mutableListOf<String>()
    fun walk(v: View) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    return activity.javaClass.simpleName + "\n" + texts.joinToString("\n") { "  $it" }
}

/** Starts the Activity the given one asked for, as Android would. */
fun openNext(from: Activity): Activity? {
    val intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?: return null
    val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** WeChat, an outside app, installed on the phone: the app looks for com.tencent.mm before it shares. */
fun installWeChat() {
    shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(android.content.pm.PackageInfo().apply { packageName = "com.tencent.mm" })
}

/**
 * WeChat answers the share the app last sent it (SendMessageToWX, whose transaction it keeps) with [errCode], as
 * WeChat does: through the SDK's channel, which starts the app's WXEntryActivity. Returns it, or null if nothing was sent.
 */
fun weChatAnswersShare(errCode: Int = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK): Activity? {
    val app = RuntimeEnvironment.getApplication()
    var sent = shadowOf(app).nextStartedActivity
    while (sent != null && sent.component?.packageName != "com.tencent.mm") sent = shadowOf(app).nextStartedActivity
    if (sent == null) return null
    val resp = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp()
    resp.transaction = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req(sent.extras).transaction
    resp.errCode = errCode
    val token = "com.tencent.mm.openapi.token"
    com.tencent.mm.opensdk.channel.MMessageActV2.send(app, com.tencent.mm.opensdk.channel.MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        this.token = token
        bundle = android.os.Bundle().also { resp.toBundle(it) }
    })
    val answer = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", token)
    val cls = Class.forName(answer.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(cls, answer).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        println("backend: " + backend.baseUrl)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        playToEnd(launch.findViewById(R.id.launch_jz))
        val next = openNext(launch) ?: error("the launch screen opened nothing")
        runFor(500)
        println(describe(next))
    }
}
