// Host for the app's start, standing in for an Android device: there is no device or emulator here, so
// Robolectric runs XrushApp and the launcher Activity, the launch video is played to its end (the display's
// surface and the media player are Robolectric's), and the screen that opens is printed: the Activity's name
// and its visible texts. It drives the app like a user would and asserts nothing.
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

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        playToEnd(launch.findViewById(R.id.launch_jz))
        val next = openNext(launch) ?: error("the launch screen opened nothing")
        runFor(500)
        println(describe(next))
    }
}
