package com.fenrarex.xrush.toothbrush.ui.paradise

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.graphics.SurfaceTexture
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import cn.jzvd.JZMediaSystem
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.device.Toothbrush
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.recordSounds
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.BrushTeethJzvd
import com.fenrarex.xrush.toothbrush.widget.CircularArcProgressView
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import com.fenrarex.xrush.toothbrush.widget.SuperPowerJz
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The brushing screen as the tests here open and play it. */
internal object Brushing {
    /**
     * 200,000 bytes counting 0 to 255 over and over. The content only matters in that it is
     * compared byte for byte after a download.
     */
    val tutorial = ByteArray(200_000) { it.toByte() }
    var sounds = listOf<String>()

    /**
     * BrushTeethActivity as Paradise opens it: SP videoUrl (and superpowerUrl) pointing at the backend's videos, the
     * brushing tour done unless [tour], the tutorial downloaded by an earlier use if [downloaded], from [video].
     */
    fun open(
        downloaded: Boolean = true, superpower: Boolean = false, tour: Boolean = false,
        video: String = backend.putFile("brush1_zh.mp4", tutorial)
    ): BrushTeethActivity {
        // a device's MediaPlayer answers a call in the wrong state with an error, not a crash
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        // Destroys the player a previous screen may have left, so it does not carry over.
        MediaPlayerUtil.getInstance()?.destroyMediaPlayer()
        sounds = recordSounds()
        // The screen reads the tutorial's address from SP.
        SPUtil.saveValue("videoUrl", video)
        if (superpower) SPUtil.saveValue("superpowerUrl", backend.putFile("power1.mp4", ByteArray(1000)))
        // 500 marks the brushing tour as done; the tour itself saves 100 to 400 as it goes.
        if (!tour) SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 500)
        // If the file exists, the screen skips the download.
        if (downloaded) tutorialFile().apply { parentFile!!.mkdirs() }.writeBytes(tutorial)
        controller = Robolectric.buildActivity(BrushTeethActivity::class.java).setup()
        return controller!!.get()
    }

    private var controller: ActivityController<BrushTeethActivity>? = null

    /** Leaves the screen as Android would once it has finished. */
    fun close() {
        // Pause and stop come first, as Android calls them before destroy.
        controller?.pause()?.stop()
        // the player's own thread pauses the video before the screen is destroyed, as the time between them allows on a device
        playerCaughtUp()
        controller?.destroy()
        controller = null
        // Runs the tasks that destroying the screen posted.
        runFor(200)
    }

    /**
     * The file the screen saves the downloaded tutorial to.
     */
    fun tutorialFile() = File(RuntimeEnvironment.getApplication().filesDir, "BrushVideo/brush1_zh.mp4")

    /**
     * The video starts showing as on a device (its first frame rendered, so JiaoZi reports its progress), [seconds] long.
     * The clock stands still until the player has prepared on its thread: a step of it in between would pass the frame.
     */
    fun show(video: Jzvd, seconds: Int) {
        // The shadow player needs a duration for the URL before it can prepare it: 9 s gives 9000
        // ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.jzDataSource.currentUrl.toString()), ShadowMediaPlayer.MediaInfo(seconds * 1000, 0))
        // A surface being available is what starts JiaoZi preparing.
        video.mediaInterface.onSurfaceTextureAvailable(SurfaceTexture(false), 1, 1)
        // idle, not runFor, so the clock does not move while the player prepares.
        idleUntil { video.state == Jzvd.STATE_PREPARED }
        (video.mediaInterface as JZMediaSystem).onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        // Once rendering starts, the state moves past prepared.
        runUntil { video.state > Jzvd.STATE_PREPARED }
    }

    /**
     * Plays on to [millis], or until the screen pauses the video; JiaoZi's progress timer runs on real time, so in the
     * last two seconds the clock waits for it to report each second (its time shown) before going on.
     */
    fun playTo(video: Jzvd, millis: Long) {
        // Steps of 100 ms, stopping as soon as the video is no longer playing.
        while (video.state == Jzvd.STATE_PLAYING && video.currentPositionWhenPlaying < millis) {
            runFor(100)
            // Closer than 2000 ms to the target.
            if (millis - video.currentPositionWhenPlaying < 2000) idleUntil {
                video.state != Jzvd.STATE_PLAYING || video.currentTimeTextView.text.toString() == JZUtils.stringForTime(video.currentPositionWhenPlaying)
            }
        }
        // Only a pause needs the catch-up below; any other state returns as it is.
        if (video.state != Jzvd.STATE_PAUSE) return
        // the player's thread has paused too, and JiaoZi reports the position again: its first report after the pause,
        // read while that thread was pausing, may have been taken between two of the player's fields (and read 0).
        // The paused video's report comes only once the clock moves on; with the clock still, those of 10 s piled up.
        playerCaughtUp()
        // Cleared so that a new report can be waited for.
        video.currentTimeTextView.text = ""
        runUntil { video.currentTimeTextView.text.isNotEmpty() }
    }

    /** Runs the app with the clock standing still (only the other threads go on) until [done], for up to 10 s. */
    private fun idleUntil(done: () -> Boolean) {
        // Real time, since the test's clock does not move here.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            // Runs the tasks already due without moving the clock.
            shadowOf(Looper.getMainLooper()).idle()
            // Lets the player's thread run.
            Thread.sleep(5)
        }
    }

    /** Waits until the player's own thread has done what it was asked. */
    private fun playerCaughtUp() {
        val done = CountDownLatch(1)
        // The latch falls once everything posted to the handler before it has run. With no current
        // player, or if the post fails, nothing is waited for; otherwise the wait is at most 2 s.
        if (Jzvd.CURRENT_JZVD?.mediaInterface?.mMediaHandler?.post { done.countDown() } == true) done.await(2, TimeUnit.SECONDS)
    }
}

internal fun BrushTeethActivity.showing(id: Int) = findViewById<View>(id).isShown

internal fun BrushTeethActivity.press(id: Int) {
    findViewById<View>(id).performClick()
    // Gives the click's effects 200 ms.
    runFor(200)
}

internal val BrushTeethActivity.video get() = findViewById<BrushTeethJzvd>(R.id.brush_teeth_jz)

/**
 * Samples as the fake toothbrush sends them. In these tests MOVING keeps the video playing and
 * STILL lets it pause.
 */
internal const val MOVING = "7,0,0,3,1,2"
internal const val STILL = "0,2,8,0,0,0"

@RunWith(RobolectricTestRunner::class)
class BrushTeethTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Animations follow the test's clock, frame by frame (the 30-second stop countdown among them). */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    @After
    fun leave() {
        Brushing.close()
        // Set back so that other test classes get normal frames.
        ShadowChoreographer.setPaused(false)
    }

    /** A bound toothbrush connected: the answer to 0x09 has started the tutorial, paused at 7 s until the child is ready. */
    private fun readyToBrush(brush: Toothbrush, seconds: Int = 20): BrushTeethActivity {
        // With a saved bleMac the screen connects to this brush without scanning.
        SPUtil.saveValue("bleMac", brush.install().mac)
        val a = Brushing.open()
        // The cover goes once the brush is connected.
        runUntil { !a.showing(R.id.bg) }
        Brushing.show(a.video, seconds)
        // The screen pauses at 7 s for the child, so playTo returns there.
        Brushing.playTo(a.video, 8000)
        return a
    }

    @Test
    fun superpowerThenTheTutorialDownloadedOnce() {
        signIn()
        // Without the file, the superpower video plays first and the download follows.
        val a = Brushing.open(downloaded = false, superpower = true)
        val power = a.findViewById<SuperPowerJz>(R.id.superpower_jz)
        assertTrue(power.isShown)
        Brushing.show(power, 3)
        val ring = a.findViewById<CircularArcProgressView>(R.id.cpv)
        // The ring's percent is private and is read by reflection.
        val percent = CircularArcProgressView::class.java.getDeclaredField("percent").apply { isAccessible = true }
        val seen = ArrayList<Float>()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10000
        // task by task, to see each step of the ring
        while (!a.showing(R.id.bind_ble_layout) && System.currentTimeMillis() < end) {
            if (looper.isIdle) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10))
                Thread.sleep(1)
            } else {
                looper.runOneTask()
            }
            // Records only changes, and only while the download layout shows.
            if (a.showing(R.id.video_download_layout) && seen.lastOrNull() != percent.getFloat(ring)) seen += percent.getFloat(ring)
        }
        assertFalse(power.isShown)
        // More than one step, never going back, ending full.
        assertTrue(seen.toString(), seen.size > 1 && seen == seen.sorted() && seen.last() == 1f)
        assertFalse(a.showing(R.id.video_download_layout))
        assertArrayEquals(Brushing.tutorial, Brushing.tutorialFile().readBytes())
        assertEquals(Brushing.tutorialFile().path, a.video.jzDataSource.currentUrl)

        Brushing.close()
        // An empty superpowerUrl means no superpower video.
        SPUtil.saveValue("superpowerUrl", "")
        // downloaded = false writes no file, so this checks that the earlier download is reused.
        val again = Brushing.open(downloaded = false)
        assertTrue(again.showing(R.id.bind_ble_layout))
        assertFalse(again.findViewById<View>(R.id.superpower_jz).isShown)
        assertEquals(Brushing.tutorialFile().path, again.video.jzDataSource.currentUrl)
    }

    @Test
    fun leavingDuringTheDownloadDownloadsItAgain() {
        signIn()
        // a server that sends the tutorial's first KB, then nothing more
        val stalled = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        // A daemon thread, so it cannot keep the JVM alive.
        thread(isDaemon = true) {
            runCatching {
                stalled.accept().use { s ->
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${Brushing.tutorial.size}\r\n\r\n".toByteArray() +
                        Brushing.tutorial.copyOf(1024))
                    // Holds the connection open until the client closes it.
                    while (s.getInputStream().read() >= 0) continue
                }
            }
        }
        // Closes the server socket when done.
        stalled.use {
            val a = Brushing.open(downloaded = false, video = "http://127.0.0.1:${stalled.localPort}/files/brush1_zh.mp4")
            runUntil { a.showing(R.id.video_download_layout) }
            a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            val exit = ShadowDialog.getLatestDialog()
            assertEquals(app.getString(R.string.tutorial_reload_after_exit_warn), exit.findViewById<TextView>(R.id.dialog_title).text.toString())
            // The left button leaves.
            exit.findViewById<View>(R.id.left).performClick()
            assertTrue(a.isFinishing)
            Brushing.close()
        }
        // A partial download is not kept.
        assertFalse(Brushing.tutorialFile().exists())
        val again = Brushing.open(downloaded = false)
        runUntil { again.showing(R.id.bind_ble_layout) }
        assertArrayEquals(Brushing.tutorial, Brushing.tutorialFile().readBytes())
    }

    @Test
    fun bindTheStrongestXrush() {
        signIn()
        // Two Xrush devices and one with another name, whose signal is the strongest of all.
        val far = Toothbrush("Xrush-A1", "C8:FD:19:4A:00:01", rssi = -80).install()
        val near = Toothbrush("Xrush-B2", "C8:FD:19:4A:00:02", rssi = -50).install()
        Toothbrush("Band", "C8:FD:19:4A:00:03", rssi = -30).install()
        val a = Brushing.open()
        a.press(R.id.bind_xrush)
        assertTrue(a.showing(R.id.scan_ble_layout))
        // Runs the clock past the scan.
        runFor(8000)
        runUntil { !a.showing(R.id.bg) }
        // Of the Xrush devices, -50 is stronger than -80; the Band at -30 is passed over.
        assertEquals(near.mac, SPUtil.getString("bleMac"))
        // The bound brush got only 09, and the other Xrush nothing.
        assertEquals(listOf("09"), near.commands)
        assertEquals(emptyList<String>(), far.commands)
    }

    @Test
    fun nothingFoundOrScanErrorsThenRetry() {
        signIn()
        Toothbrush("Band", "C8:FD:19:4A:00:03").install()
        val a = Brushing.open()
        a.press(R.id.bind_xrush)
        // Past the scan with nothing bindable found.
        runFor(8500)
        assertTrue(a.showing(R.id.not_xrush_layout))
        // Nothing is saved when nothing is bound.
        assertEquals("", SPUtil.getString("bleMac"))

        // Each retry fails before scanning and says why in a toast.
        fun retryFails(message: Int) {
            a.press(R.id.click_try)
            assertTrue(a.showing(R.id.not_xrush_layout))
            assertFalse(a.showing(R.id.scan_ble_layout))
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        location.setLocationEnabled(false)
        retryFails(R.string.turn_on_location_service)
        // With location off, the retry also opens the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).nextStartedActivity.action)
        location.setLocationEnabled(true)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        retryFails(R.string.lack_of_location_permissions)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(false)
        retryFails(R.string.search_failed)

        // Now a brush that the scan accepts.
        val brush = Toothbrush().install()
        a.press(R.id.click_try)
        runFor(8500)
        runUntil { !a.showing(R.id.bg) }
        assertEquals(brush.mac, SPUtil.getString("bleMac"))
        assertTrue(brush.connected)
    }

    @Test
    fun brushWithTheDevice() {
        val user = signIn()
        val brush = Toothbrush()
        val a = readyToBrush(brush)
        assertEquals(listOf("09"), brush.commands)
        assertTrue(a.showing(R.id.start_brush_tip_layout))
        assertEquals(Jzvd.STATE_PAUSE, a.video.state)
        a.press(R.id.ready)
        // Ready turns on notifications of fff4.
        assertTrue(brush.notifies("fff4"))
        assertEquals(Jzvd.STATE_PLAYING, a.video.state)

        // Two moving samples and eight still ones keep it playing; the ninth still one in a row
        // pauses it.
        brush.send(MOVING, MOVING, *Array(8) { STILL })
        runFor(300)
        assertEquals(Jzvd.STATE_PLAYING, a.video.state)
        brush.send(STILL)
        runFor(300)
        assertEquals(Jzvd.STATE_PAUSE, a.video.state)
        assertTrue(a.showing(R.id.stop_tip_layout))
        // 15.5 s into the stop: the warning has played, and the screen has not closed.
        runFor(15500)
        assertTrue(Brushing.sounds.toString(), Brushing.sounds.any { it.startsWith("stop_audio_") })
        assertFalse(a.isFinishing)
        // Two moving samples resume the video.
        brush.send(MOVING, MOVING)
        runFor(300)
        assertEquals(Jzvd.STATE_PLAYING, a.video.state)
        assertFalse(a.showing(R.id.stop_tip_layout))

        // Allows up to 30 s for the brushing to end.
        runUntil(30000) { a.showing(R.id.check_in_success_layout) }
        // only the moving samples were scored: all in the upper left
        val b = synchronized(backend) { user.brushes.single() }
        assertEquals(listOf(19, 19, 0, 0, 0, "c"), listOf(b.clean, b.ul, b.ur, b.dl, b.dr, b.equipment))
    }

    @Test
    fun lowBatteryStopsBrushing() {
        signIn()
        // 15 is enough; 14 shows the low-power layout.
        val a = readyToBrush(Toothbrush(battery = 15))
        assertFalse(a.showing(R.id.low_power_layout))
        Brushing.close()
        val low = readyToBrush(Toothbrush(battery = 14))
        runUntil { low.showing(R.id.low_power_layout) }
        assertTrue(low.showing(R.id.low_power_layout))
        // Low power also pauses the video.
        assertEquals(Jzvd.STATE_PAUSE, low.video.state)
        low.press(R.id.exit)
        assertTrue(low.isFinishing)
    }

    @Test
    fun brushWithoutTheDevice() {
        val user = signIn()
        val a = Brushing.open()
        a.press(R.id.start_brush)
        assertFalse(a.showing(R.id.bg))
        Brushing.show(a.video, 9)
        Brushing.playTo(a.video, 8000)
        assertTrue(a.showing(R.id.start_brush_tip_layout))
        a.press(R.id.ready)
        runUntil { a.showing(R.id.check_in_success_layout) }
        // Without a device no score is shown.
        assertFalse(a.showing(R.id.brush_punch_score_layout))
        val b = synchronized(backend) { user.brushes.single() }
        assertEquals(listOf(0, 0, 0, 0, 0, "b", 182), listOf(b.clean, b.ul, b.ur, b.dl, b.dr, b.equipment, b.seconds))
    }

    @Test
    fun pauseReplayOrLeave() {
        signIn()
        val brush = Toothbrush()
        val a = readyToBrush(brush, 60)
        a.press(R.id.ready)
        // the back key at the 7th second, then Continue: the toothbrush's data is on again
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        a.dispatchKeyEvent(back)
        runFor(300)
        // While the back dialog shows, notifications are off.
        assertFalse(brush.notifies("fff4"))
        // The right button continues.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right).performClick()
        runFor(300)
        assertTrue(brush.notifies("fff4"))
        brush.send(MOVING)
        // a touch pauses: the toothbrush stops sending, and the child goes on, starts again or leaves
        val surface = a.video.textureViewContainer
        // A tap on the video's surface at (5, 5).
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        runFor(300)
        assertTrue(a.showing(R.id.click_tip))
        assertEquals(Jzvd.STATE_PAUSE, a.video.state)
        assertFalse(brush.notifies("fff4"))
        a.press(R.id.carry_on)
        // Carrying on shows the stop tip until the brush moves again.
        assertTrue(a.showing(R.id.stop_tip_layout))
        assertTrue(brush.notifies("fff4"))
        brush.send(MOVING, MOVING, MOVING)
        runFor(300)
        assertEquals(Jzvd.STATE_PLAYING, a.video.state)
        // Past the 7-second pause, to 9.5 s.
        Brushing.playTo(a.video, 9500)

        a.dispatchKeyEvent(back)
        runFor(300)
        val exit = ShadowDialog.getLatestDialog()
        // Leaving now warns about the check-in, not about the download.
        assertEquals(app.getString(R.string.punch_after_exit_warn), exit.findViewById<TextView>(R.id.dialog_title).text.toString())
        assertEquals(Jzvd.STATE_PAUSE, a.video.state)
        // The right button stays; the dialog closes and notifications come back.
        exit.findViewById<View>(R.id.right).performClick()
        runFor(300)
        assertFalse(exit.isShowing)
        assertTrue(brush.notifies("fff4"))

        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        runFor(300)
        a.press(R.id.replay)
        assertEquals(Jzvd.STATE_PLAYING, a.video.state)
        // Replay starts the video from the beginning.
        assertTrue(a.video.currentPositionWhenPlaying < 1000)
        a.dispatchKeyEvent(back)
        runFor(300)
        // The left button leaves.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.left).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun stillForHalfAMinuteEndsInTheBookOfWisdom() {
        signIn()
        val brush = Toothbrush()
        val a = readyToBrush(brush)
        a.press(R.id.ready)
        // a first still spell, broken after its warning: the countdown starts again with the next one
        brush.send(*Array(9) { STILL })
        // 16 s in, the first warning has played.
        runFor(16000)
        // One moving sample ends the spell, so the countdown restarts with the next one.
        brush.send(MOVING)
        runFor(300)
        brush.send(*Array(9) { STILL })
        // 29 s into the second spell: the screen has not left yet.
        runFor(29000)
        assertFalse(a.isFinishing)
        assertNull(shadowOf(a).peekNextStartedActivity())
        // 31 s is past the 30-second countdown.
        runFor(2000)
        assertEquals(2, Brushing.sounds.count { it.startsWith("stop_audio_") }) // one warning a spell
        assertEquals(TreeOfWisdomActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertNull(shadowOf(a).peekNextStartedActivity()) // opened once
        assertTrue(a.isFinishing)
    }
}
