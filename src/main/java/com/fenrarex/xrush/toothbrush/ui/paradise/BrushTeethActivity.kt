/*
 * Runs one guided tooth-brushing session. It plays an optional intro video, then the brushing
 * video, downloading the brushing video first if it is not stored locally. It links to a
 * toothbrush over BLE and pauses or resumes playback from the brush's motion stream. A 30-second
 * idle countdown leaves for TreeOfWisdomActivity when it runs out. Setup runs initView, then the
 * "Complete" bus event, then initBrushVideo, then scan or connect, then writData, then
 * onCharacteristicWrite, which starts playback. On completion the recorded motion goes through the
 * view model's chain: score, tooth info, check-in, then unlock result, whose outcome
 * handlePunchInfo draws. Shared mutable fields link callbacks that arrive from the player, the
 * downloader, the BLE library and the LiveData observers.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.animation.ValueAnimator
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.RequestType
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode

import com.bumptech.glide.Glide
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.downloader.Status
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.WebActivity
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.bean.CheckInEntity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.ui.dialog.GuideMaskDialog
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.FileUtil
import com.fenrarex.xrush.toothbrush.uitl.JZMediaIjk
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils
import com.fenrarex.xrush.toothbrush.viewmodel.BrushViewMode
import com.fenrarex.xrush.toothbrush.widget.BrushTeethJzvd
import com.fenrarex.xrush.toothbrush.widget.CircularArcProgressView
import com.fenrarex.xrush.toothbrush.widget.CountdownView
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView
import com.fenrarex.xrush.toothbrush.widget.SuperPowerJz

import java.io.File
import java.util.UUID

import kotlin.math.abs
import kotlin.math.roundToInt

import me.jessyan.autosize.internal.CancelAdapt

import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.singleTop
import org.jetbrains.anko.startActivity

class BrushTeethActivity : BaseVMAppCompatActivity<BrushViewMode>(), CancelAdapt,
        BrushTeethJzvd.BrushTeethListener, EventObserver {
    /**
     * Drives the idle countdown: values run from 300 down to 0, and startAnim divides each by 10
     * to get the seconds shown, so 300 shows "30".
     */
    private val anim = ValueAnimator.ofInt(300, 0)
    /**
     * One-shot latch so the 7-second pause in currentProgress fires once per playthrough; the
     * replay button sets it back to true.
     */
    private var callback = true
    /**
     * Read once when the activity object is constructed, so a later change to the stored
     * "videoUrl" is not seen by this instance; its last path segment names the local video file.
     */
    val url: String = SPUtil.getString("videoUrl")
    private var totalScore = 0
    /**
     * Filled from the first three comma-separated fields of each motion packet in
     * onCharacteristicChanged.
     */
    private val mPosition = DoubleArray(3)
    /**
     * Filled from the packet's fields 3 to 5; when all three values are exactly zero, that sample
     * counts as the brush standing still.
     */
    private val mMovement = DoubleArray(3)
    /**
     * Counts consecutive still samples; once it passes the stored "sensitivity" value (default 8),
     * the video pauses and the countdown starts, and any moving sample sets it back to 0.
     */
    private var sensitivityScalar = 0
    //4396 表示尚未开始下载
    private var mPRDownloader = 4396
    /**
     * Pool of prompts; startAnim plays one picked at random when the countdown reaches 15 seconds.
     */
    private var mPauseAudio: Array<String> =
            arrayOf("stop_audio_1.mp3", "stop_audio_2.mp3", "stop_audio_3.mp3", "stop_audio_4.mp3")
    /**
     * Built by exitBrush from initView and reused by every call to brushExitTipDialog, which
     * rewrites its texts and button handlers each time; it must exist before the first back press.
     */
    private lateinit var exitBrushDialog: AlertDialog
    /**
     * Stops repeated still samples from restarting the countdown; it is set when the idle pause
     * begins and cleared by the next moving sample.
     */
    private var pause = false
    /**
     * Collects matching scan results until onScanStop picks one; entries are never removed, so a
     * later scan adds to the earlier results.
     */
    private val bleList = ArrayList<Device>()
    /**
     * Request body for toothInfoByCoin, filled either from the computed scores or with zeros in
     * no-device mode.
     */
    private var positionScoreMap = HashMap<String, Any>()
    /**
     * Local file of the brushing video, built in initView from filesDir, the "BrushVideo" folder
     * and the URL's file name.
     */
    var brushVideoPath = ""
    /**
     * Last progress value reported by the player; the 7 threshold used in the click handlers and
     * the exit dialog is checked against it.
     */
    private var playSecond = 0
    private var currentProgress = 0
    /**
     * Holds every moving sample, each followed by ";"; autoCompletion sends the whole text to
     * getBrushScore, and replay and onDestroy empty it.
     */
    private var buffer = StringBuffer()
    private var rootPath = ""
    /**
     * Non-null only after connectBle; the notification and write helpers do nothing while it is
     * null, and onPause/onResume use it to decide whether to toggle the data stream.
     */
    private var mConnection: Connection? = null
    /**
     * Value passed to the next data-notification request; onNotificationChanged sets it to the
     * inverse of the state just applied, so each openOrCloseNotification call flips the stream.
     */
    private var enabled = true


    private val scanListener: ScanListener = object : ScanListener {

        override fun onScanStart() {

        }

        // Runs when the scan ends: with no matching device the "not found" panel replaces the
        // scanning panel; otherwise the chosen address is saved under "bleMac" so later sessions
        // skip scanning, and a connection starts.
        override fun onScanStop() {
            if (bleList.isEmpty()) {
                findViewById<LinearLayout>(R.id.not_xrush_layout).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.scan_ble_layout).visibility = View.GONE
                return
            }
            //选取信号最强的设备
            var position = 0
            var maxRssi = bleList[0].rssi
            // Keeps the entry whose RSSI has the smallest absolute value; for example, with
            // readings of -70 and -45, index 1 (-45) is chosen. On ties the earlier entry stays.
            for (i in 1 until bleList.size) {
                if (abs(bleList[i].rssi) < abs(maxRssi)) {
                    maxRssi = bleList[i].rssi
                    position = i
                }
            }
            SPUtil.saveValue("bleMac", bleList[position].address)
            connectBle()
        }

        override fun onScanResult(device: Device, isConnectedBySys: Boolean) {
            // Only devices whose advertised name contains "Xr" and that the system has not already
            // connected are kept.
            if (!isConnectedBySys && device.name.contains("Xr")) {
                bleList.add(device)
            }
        }

        // Either way the scanning panel gives way to the "not found" panel, whose retry button can
        // start again; only error code 1 also opens the system location settings.
        override fun onScanError(errorCode: Int, errorMsg: String) {
            findViewById<FrameLayout>(R.id.scan_ble_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.not_xrush_layout).visibility = View.VISIBLE
            when (errorCode) {
                0 -> Toast.makeText(this@BrushTeethActivity,
                        R.string.lack_of_location_permissions, Toast.LENGTH_SHORT).show()
                1 -> {
                    Toast.makeText(this@BrushTeethActivity, R.string.turn_on_location_service,
                            Toast.LENGTH_SHORT).show()
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)
                }
                2 -> Toast.makeText(this@BrushTeethActivity,
                        R.string.search_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Player progress callback; the 190 and 7 checks need exact equality, so a skipped value would
     * not trigger them.
     */
    override fun currentProgress(progress: Int) {
        playSecond = progress
        if (progress == 190) {
            // Drops the BLE link near the end of playback so no more motion samples reach the
            // buffer before scoring.
            EasyBLE.getInstance().releaseAllConnections()
        }
        // At 7 the video pauses once and the "ready" prompt appears, unless the pause panel is
        // already open; pressing "ready" resumes playback and opens the data stream.
        if (progress == 7 && callback) {
            callback = false
            if (findViewById<FrameLayout>(R.id.click_tip).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.start_brush_tip_layout).visibility = View.VISIBLE
            }
            JzvdStd.goOnPlayOnPause()
        }
    }

    override fun initListener() {
        // Restart: resets progress state, the motion buffer and the 7-second latch, hides the
        // overlays, seeks near the start and presses the player's start button again.
        findViewById<ImageView>(R.id.replay).setOnClickListener {
            currentProgress = 0
            buffer.setLength(0)
            callback = true
            //重新初始化
            findViewById<FrameLayout>(R.id.stop_tip_layout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.click_tip).visibility = View.GONE
            Jzvd.CURRENT_JZVD.mediaInterface.seekTo(50)
            findViewById<BrushTeethJzvd>(R.id.brush_teeth_jz).startButton.performClick()
        }

        findViewById<ImageView>(R.id.carry_on).setOnClickListener {

            // Tag 1 marks no-device mode; in that mode, or before the 7-second point, continuing
            // just resumes the video. Otherwise the idle panel and countdown return, and the data
            // stream is toggled back so motion can resume playback.
            if (findViewById<TextView>(R.id.start_brush).tag == 1 || playSecond < 7) {
                Jzvd.goOnPlayOnResume()
                findViewById<FrameLayout>(R.id.click_tip).visibility = View.GONE
            } else {
                findViewById<FrameLayout>(R.id.stop_tip_layout).visibility = View.VISIBLE
                startAnim()
                findViewById<FrameLayout>(R.id.click_tip).visibility = View.GONE
                openOrCloseNotification()
            }
        }

        findViewById<ImageView>(R.id.drop_out).setOnClickListener {
            findViewById<FrameLayout>(R.id.click_tip).visibility = View.GONE
            finish()
        }

        // Starts brushing without a toothbrush: the tag is set to 1 so later code skips BLE and
        // scoring, and the hidden overlay reveals the player.
        findViewById<TextView>(R.id.xrush_not_around).setOnClickListener {
            findViewById<TextView>(R.id.start_brush).tag = 1
            findViewById<FrameLayout>(R.id.bg).visibility = View.GONE
            findViewById<BrushTeethJzvd>(R.id.brush_teeth_jz).startButton.performClick()
        }

        // Same no-device mode as above, but resumes an already prepared video instead of pressing
        // start.
        findViewById<TextView>(R.id.start_brush).setOnClickListener {
            findViewById<TextView>(R.id.start_brush).tag = 1
            findViewById<FrameLayout>(R.id.bg).visibility = View.GONE
            Jzvd.goOnPlayOnResume()
        }
        // Binding from the bind panel always starts a new scan; onScanStop then saves and connects
        // to the chosen device.
        findViewById<ImageView>(R.id.bind_xrush).setOnClickListener {
            findViewById<FrameLayout>(R.id.bg).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.bind_ble_layout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.scan_ble_layout).visibility = View.VISIBLE
            EasyBLE.getInstance().startScan()
        }

        // The data stream opens only in device mode; in no-device mode, resuming the video is
        // enough.
        findViewById<TextView>(R.id.ready).setOnClickListener {
            Jzvd.goOnPlayOnResume()
            findViewById<LinearLayout>(R.id.start_brush_tip_layout).visibility = View.GONE
            if (findViewById<TextView>(R.id.start_brush).tag != 1) {
                openOrCloseNotification()

            }
        }
        // Retry: scans again when no address is saved, otherwise reconnects straight to the saved
        // one.
        findViewById<TextView>(R.id.click_try).setOnClickListener {
            findViewById<LinearLayout>(R.id.not_xrush_layout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.scan_ble_layout).visibility = View.VISIBLE
            if (SPUtil.getString("bleMac").isEmpty()) {
                EasyBLE.getInstance().startScan()
            } else {
                connectBle()
            }
        }

        findViewById<TextView>(R.id.end).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.exit).setOnClickListener {
            finish()
        }

        // While the video is still downloading and no intro video is showing, asks before leaving;
        // in any other case the activity closes at once.
        findViewById<ImageView>(R.id.brush_teeth_back).setOnClickListener {
            if (PRDownloader.getStatus(mPRDownloader) == Status.RUNNING) {
                if (findViewById<SuperPowerJz>(R.id.superpower_jz).visibility == View.GONE) {
                    brushExitTipDialog()
                    return@setOnClickListener
                }
            }
            finish()
        }

        findViewById<ImageView>(R.id.brush_teeth_back1).setOnClickListener {
            brushExitTipDialog()
        }
    }

    /**
     * The exit dialog and BLE listeners are set up first so later callbacks can use them. When a
     * "superpowerUrl" is stored, the intro video plays first and the brushing flow waits for the
     * "Complete" bus event; otherwise the flow starts here.
     */
    override fun initView() {
        exitBrush()
        EasyBLE.getInstance().registerObserver(this)

        EasyBLE.getInstance().addScanListener(scanListener)
        rootPath = filesDir.path + File.separator + "BrushVideo" + File.separator
        // Takes everything after the last "/"; for ".../v/brush.mp4" the file name is "brush.mp4",
        // and a URL without "/" yields the whole string.
        val videoFileName = url.substring(url.lastIndexOf("/") + 1)
        brushVideoPath = rootPath + videoFileName
        findViewById<BrushTeethJzvd>(R.id.brush_teeth_jz).setOnBrushTeethListener(this)
        if (SPUtil.getString("superpowerUrl").isNotEmpty()) {
            findViewById<SuperPowerJz>(R.id.superpower_jz).visibility = View.VISIBLE
            setBrushVideo(SPUtil.getString("superpowerUrl"), false)
        } else {
            initBrushVideo()
        }

    }

    /**
     * 显示刷牙引导蒙层
     */
    fun showGuide(stepIndex: Int) {
        // Each guide step is shown only when the stored "Guide_Step_For_Brush_Teeth" value equals
        // the step asked for, so a finished step is not shown again and steps follow 0, 100, 200,
        // 300. The ranges below match the exact values that callers pass.
        if (SPUtil.getInt("Guide_Step_For_Brush_Teeth", 0) != stepIndex) return
        when (stepIndex) {
            in 0..99 ->
                GuideMaskDialog.newInstance(
                        findViewById<TextView>(R.id.start_brush),
                        GuideMaskDialog.TOP,
                        getString(R.string.guide_brush_teeth_without_device_des),
                        true,
                        true
                ).setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                    // Either tap on step 0 moves straight on to step 100, which highlights the
                    // bind button.
                    override fun onHighLightClick() {
                        SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 100)
                        showGuide(100)
                    }

                    override fun onMaskZoneClick() {
                        SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 100)
                        showGuide(100)
                    }
                }
                ).show(supportFragmentManager, "brush_teeth_start_without_device_guide")
            in 100..199 ->
                GuideMaskDialog.newInstance(
                        findViewById<ImageView>(R.id.bind_xrush),
                        GuideMaskDialog.TOP,
                        getString(R.string.guide_brush_teeth_with_device_des),
                        true,
                        true
                ).setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                    // Step 100 reports guide status 5 to the server and saves 200; step 200 is
                    // shown later, from showCheckInUnlockStar.
                    override fun onHighLightClick() {
                        mViewModel.updateGuideStatus(SPUtil.getString("userID"), 5)
                        SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 200)
                    }

                    override fun onMaskZoneClick() {
                        mViewModel.updateGuideStatus(SPUtil.getString("userID"), 5)
                        SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 200)
                    }

                }
                ).show(supportFragmentManager, "brush_teeth_start_with_device_guide")
            in 200..299 -> {
                GuideMaskDialog.newInstance(
                        findViewById<TextView>(R.id.sure),
                        GuideMaskDialog.TOP,
                        getString(R.string.guide_brush_teeth_unlock_star_des)
                ).setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                    // Only a tap on the highlight moves on: it saves 300, reports status 6 and
                    // clicks the unlock button for the user. Taps on the mask do nothing here.
                    override fun onHighLightClick() {
                        SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 300)
                        mViewModel.updateGuideStatus(SPUtil.getString("userID"), 6)
                        findViewById<TextView>(R.id.sure).performClick()
                    }

                    override fun onMaskZoneClick() {

                    }

                }
                ).show(supportFragmentManager, "")
            }
            in 300..399 ->
                GuideMaskDialog.newInstance(
                        findViewById<TextView>(R.id.sure),
                        GuideMaskDialog.TOP,
                        getString(R.string.guide_brush_teeth_enter_star_des)
                ).setClickCallback(
                        object : GuideMaskView.GuideMaskViewClick {
                            // Saves 400 and presses the highlighted button; no status is reported
                            // for this step.
                            override fun onHighLightClick() {
                                SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 400)
                                findViewById<TextView>(R.id.sure).performClick()
                            }

                            override fun onMaskZoneClick() {

                            }

                        }
                ).show(supportFragmentManager, "")
        }
    }

    /**
     * When the video file exists, it plays behind the overlay: with no saved device the bind panel
     * and first guide appear, otherwise the scanning panel shows and a connection starts. When the
     * file is missing, it is downloaded and none of that happens here.
     */
    private fun initBrushVideo() {
        if (FileUtil.isFolderExist(brushVideoPath)) {
            setBrushVideo(brushVideoPath, true)
            findViewById<FrameLayout>(R.id.bg).visibility = View.VISIBLE
            if (SPUtil.getString("bleMac").isEmpty()) {
                findViewById<FrameLayout>(R.id.bind_ble_layout).visibility = View.VISIBLE
                // Waits 500 ms so the bind panel has been laid out before the guide highlights a
                // view in it.
                findViewById<FrameLayout>(R.id.bind_ble_layout).postDelayed({
                    showGuide(0)
                }, 500)

            } else {
                findViewById<FrameLayout>(R.id.scan_ble_layout).visibility = View.VISIBLE
                connectBle()
            }
        } else {
            val videoFileName = url.substring(url.lastIndexOf("/") + 1)
            // Downloads into rootPath under the URL's file name, so the path matches
            // brushVideoPath and the file-exists check finds it next time.
            val builder = PRDownloader.download(url, rootPath, videoFileName)
                    .build()
                    .setOnProgressListener(object : OnProgressListener {
                        override fun onProgress(progress: Progress) {
                            findViewById<FrameLayout>(R.id.video_download_layout).visibility = View.VISIBLE
                            // Shows the progress panel and sets a 0-1 fraction; for 3,000,000 of
                            // 12,000,000 bytes this gives 0.25.
                            findViewById<CircularArcProgressView>(R.id.cpv).setPercent(progress.currentBytes.toFloat() / progress.totalBytes)
                        }

                    })
            // The returned id replaces the initial value, so later status checks, pause and resume
            // refer to this download.
            mPRDownloader = builder.start(BrushVideoDownloadListener(this))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the status and navigation bars each time the window regains focus; the sticky
        // immersive flag lets swiped-in bars hide again by themselves.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.window.decorView
                    .systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * Sets the player's global options (landscape, no saved progress, no Wi-Fi prompt, video
     * filling the view) and then plays the path in one of the two players, chosen by the flag: the
     * brushing player or the intro player.
     */
    fun setBrushVideo(videoPath: String, isBrushVideo: Boolean) {
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        Jzvd.SAVE_PROGRESS = false
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)
        if (isBrushVideo) {
            findViewById<BrushTeethJzvd>(R.id.brush_teeth_jz).setUp(videoPath, "", Jzvd.SCREEN_NORMAL, JZMediaIjk::class.java)
            findViewById<BrushTeethJzvd>(R.id.brush_teeth_jz).startVideo()
        } else {
            findViewById<SuperPowerJz>(R.id.superpower_jz).setUp(videoPath, "", Jzvd.SCREEN_NORMAL, JZMediaIjk::class.java)
            findViewById<SuperPowerJz>(R.id.superpower_jz).startVideo()
        }
    }

    override fun initData() {
        // Fires when the intro video finishes: the intro player is hidden and the normal brushing
        // flow starts.
        Bus.get("Complete", Boolean::class.java).observe(this, Observer<Boolean> { _ ->
            findViewById<SuperPowerJz>(R.id.superpower_jz).visibility = View.GONE
            initBrushVideo()
        })
        // Any touch cancels a running countdown and hides its panel. In device mode, after 6
        // seconds of playback, a true value also toggles the data stream.
        Bus.get("onTouch", Boolean::class.java).observe(this, Observer {
            if (anim.isRunning) {
                anim.cancel()
                findViewById<FrameLayout>(R.id.stop_tip_layout).visibility = View.GONE
            }
            if (it && findViewById<TextView>(R.id.start_brush).tag != 1 && playSecond >= 6) {
                openOrCloseNotification()
            }

        })
    }

    /**
     * 返回事件处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled here only when no intro video is showing and the bind panel is gone; in
        // that case the exit dialog opens and the key is consumed.
        if (findViewById<SuperPowerJz>(R.id.superpower_jz).visibility == View.GONE && keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<FrameLayout>(R.id.bind_ble_layout).visibility == View.GONE) {
                brushExitTipDialog()
                return true
            }
        }
        // Otherwise the default back handling applies, unless a download is still running, in
        // which case the exit dialog opens instead.
        if (PRDownloader.getStatus(mPRDownloader) != Status.RUNNING) return super.onKeyDown(keyCode, event)
        brushExitTipDialog()
        return true
    }

    /**
     * 按返回键退出刷牙提示 dialog
     */
    private fun brushExitTipDialog() {
        // Freezes the idle countdown while the dialog is open, so it cannot reach 0 and leave the
        // screen behind it.
        if (anim.isRunning && findViewById<BrushTeethJzvd>(R.id.brush_teeth_jz).findViewById<FrameLayout>(R.id.stop_tip_layout).visibility == View.VISIBLE) {
            anim.pause()
        }
        // While downloading, the transfer pauses and the dialog warns that the video will reload;
        // "continue" resumes the same download id.
        if (PRDownloader.getStatus(mPRDownloader) == Status.RUNNING && mPRDownloader != 4396) {
            PRDownloader.pause(mPRDownloader)
            exitBrushDialog.show()
            exitBrushDialog.findViewById<TextView>(R.id.dialog_title).text = getText(R.string.tutorial_reload_after_exit_warn)
            exitBrushDialog.findViewById<TextView>(R.id.left).text = getText(R.string.exit)
            exitBrushDialog.findViewById<TextView>(R.id.right).text = getText(R.string.Continue)
            exitBrushDialog.setOnclickListener(R.id.left) {
                finish()
            }
            exitBrushDialog.setOnclickListener(R.id.right) {
                PRDownloader.resume(mPRDownloader)
                exitBrushDialog.cancel()
            }
            return
        }
        Jzvd.goOnPlayOnPause()
        exitBrushDialog.show()
        exitBrushDialog.findViewById<TextView>(R.id.dialog_title).text = getText(R.string.punch_after_exit_warn)
        exitBrushDialog.findViewById<TextView>(R.id.left).text = getText(R.string.exit)
        exitBrushDialog.findViewById<TextView>(R.id.right).text = getText(R.string.Continue)
        // Past the 7-second point, the data stream is toggled so motion samples cannot resume the
        // video while the dialog is open.
        if (playSecond >= 7) {
            openOrCloseNotification()
        }
        exitBrushDialog.setOnclickListener(R.id.left) {
            finish()
        }
        exitBrushDialog.setOnclickListener(R.id.right) {
            // On "continue": before 7 seconds or in no-device mode the video just resumes;
            // otherwise the stream toggles back and a paused countdown with its panel still
            // showing is started again. ValueAnimator.start begins again from 30 seconds.
            if (findViewById<TextView>(R.id.start_brush).tag == 1 || playSecond < 7) {
                Jzvd.goOnPlayOnResume()
            } else {
                openOrCloseNotification()
                if (anim.isPaused && findViewById<FrameLayout>(R.id.stop_tip_layout).visibility == View.VISIBLE) {
                    anim.start()
                }
            }
            exitBrushDialog.cancel()
        }

    }

    /**
     * Leaving the foreground pauses the video, cancels the countdown, stops audio and, when
     * connected, toggles the data stream; onResume toggles it again, so each pause/resume pair
     * leaves it in its previous state.
     */
    override fun onPause() {
        Jzvd.goOnPlayOnPause()
        super.onPause()
        if (anim.isRunning) {
            anim.cancel()
        }
        MediaPlayerUtil.getInstance()?.stopMP3()
        if (mConnection != null) {
            openOrCloseNotification()
        }
    }

    override fun onResume() {
        Jzvd.goOnPlayOnResume()
        super.onResume()
        if (mConnection != null) {
            openOrCloseNotification()
        }
        MediaPlayerUtil.getInstance()?.play()
    }

    /**
     * Releases the players, downloads, scan, observer, audio and all BLE connections; the
     * listeners must be removed here because EasyBLE is a singleton that would otherwise keep
     * referring to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
        PRDownloader.cancelAll()
        buffer.setLength(0)
        EasyBLE.getInstance().stopScanQuietly()
        EasyBLE.getInstance().removeScanListener(scanListener)
        EasyBLE.getInstance().unregisterObserver(this)
        MediaPlayerUtil.getInstance()?.destroyMediaPlayer()
        EasyBLE.getInstance().releaseAllConnections()
        System.gc()
    }

    /**
     * 开启小草圆环倒计时
     */
    private fun startAnim() {
        // Countdown over 30 s with a linear interpolator. Old update listeners are removed first,
        // so each restart has exactly one listener and a fresh lastTime.
        anim.duration = 30000
        anim.interpolator = LinearInterpolator()
        anim.removeAllUpdateListeners()
        var lastTime = -1
        anim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val currentPlayTime = animation.animatedValue as Int
            // Integer division gives whole seconds: value 157 gives 15, and values 0 to 9 give 0.
            val currentTime = currentPlayTime / 10
            findViewById<BrushTeethJzvd>(R.id.brush_teeth_jz).findViewById<CountdownView>(R.id.cdv).setCurrentData(currentPlayTime, "$currentTime")
            //同一秒只处理一次
            if (currentTime == lastTime) return@AnimatorUpdateListener
            // The update callback fires many times per second, so without this guard the 15-second
            // audio would repeat and the 0-second navigation would start several activities.
            lastTime = currentTime
            when (currentTime) {
                0 -> {
                    // With clearTop and singleTop, an existing TreeOfWisdomActivity in the back
                    // stack is reused instead of a second copy being stacked.
                    startActivity(intentFor<TreeOfWisdomActivity>().clearTop().singleTop())
                    finish()
                }

                15 -> {
                    MediaPlayerUtil.getInstance()?.playMP3(
                            this@BrushTeethActivity,
                            mPauseAudio[(0..3).random()],
                            null
                    )
                }
            }
        })
        anim.start()
    }


    /**
     *设置数据通知停止状态
     */
    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onNotificationChanged(request: Request, isEnabled: Boolean) {
        // Tracks the data stream's state so the next toggle requests the opposite; for example,
        // after notifications are enabled, enabled becomes false and the next
        // openOrCloseNotification turns them off.
        super.onNotificationChanged(request, isEnabled)
        if (request.type == RequestType.SET_NOTIFICATION) {
            enabled = !isEnabled
            when (request.tag) {
                "BRUSH_DATA" -> {
                    //数据通知关闭时暂停视频
                    if (!isEnabled) {
                        Jzvd.goOnPlayOnPause()
                    }
                }
            }
        }
    }

    /**
     * A failed connection swaps the scanning panel for the "not found" panel, whose retry button
     * reconnects to the saved address.
     */
    override fun onConnectFailed(device: Device, failType: Int) {
        super.onConnectFailed(device, failType)
        if (findViewById<FrameLayout>(R.id.scan_ble_layout).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.scan_ble_layout).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.not_xrush_layout).visibility = View.VISIBLE
    }

    /**
     * Connects to the address saved under "bleMac" without automatic reconnects, with 8-second
     * limits on connecting and on each request; the results arrive in the observer callbacks of
     * this class.
     */
    fun connectBle() {
        val connectionConfiguration = ConnectionConfiguration()
        //是否断开自动重连
        connectionConfiguration.setAutoReconnect(false)
        //连接超时时长设置
        connectionConfiguration.setConnectTimeoutMillis(8000)
        //连接成功后请求的默认超时时长设置
        connectionConfiguration.setRequestTimeoutMillis(8000)
        //建立连接
        mConnection = EasyBLE.getInstance().connect(SPUtil.getString("bleMac"), connectionConfiguration)

    }

    /**
     * Once services are discovered the start command is written. A disconnect at any point shows
     * the "not found" panel; other states are only logged.
     */
    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        super.onConnectionStateChanged(device)
        when (device.connectionState) {
            ConnectionState.SERVICE_DISCOVERED -> {
                writData()
            }
            ConnectionState.DISCONNECTED -> {
                if (findViewById<FrameLayout>(R.id.scan_ble_layout).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.scan_ble_layout).visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.not_xrush_layout).visibility = View.VISIBLE
            }
            else -> {
                Log.d("cxx", "${device.connectionState}")
            }
        }
    }

    /**
     * Each packet's text from BaseTool.byteData is split on commas. The characteristic checked
     * below carries battery data; any other characteristic is treated as motion data.
     */
    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onCharacteristicChanged(device: Device, service: UUID, characteristic: UUID, value: ByteArray) {
        super.onCharacteristicChanged(device, service, characteristic, value)
        val dataList = BaseTool.byteData(value).split(",")
        if (characteristic == UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb")) {
            // Toggles the battery notification on each battery packet. A third field below 15
            // shows the low-battery panel and pauses the video.
            notificationBattery()
            if (dataList[2].toInt() < 15) {
                findViewById<FrameLayout>(R.id.low_power_layout).visibility = View.VISIBLE
                Jzvd.goOnPlayOnPause()
            }
        } else {
            //前三项为位置数据，其余为运动数据
            for (i in dataList.indices) {
                if (i <= 2) {
                    mPosition[i] = dataList[i].toDouble()
                } else {
                    // abs(3 - i) maps fields 3, 4 and 5 to slots 0, 1 and 2.
                    mMovement[abs(3 - i)] = dataList[i].toDouble()
                }
            }
            if (abs(mMovement[0]) == 0.0 && abs(mMovement[1]) == 0.0 && abs(mMovement[2]) == 0.0) {
                if (abs(mMovement[0]) == 0.0 && abs(mMovement[1]) == 0.0 && abs(mMovement[2]) == 0.0
                ) {
                    // Still sample: once more than the sensitivity setting have arrived in a row,
                    // for example the 9th with the default 8, the video pauses and the idle
                    // countdown and its panel start, only on the first such sample.
                    sensitivityScalar++
                    if (sensitivityScalar > SPUtil.getInt("sensitivity", 8)) {
                        if (!pause) {
                            pause = true
                            Jzvd.goOnPlayOnPause()
                            startAnim()
                            findViewById<FrameLayout>(R.id.stop_tip_layout).visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                // Moving sample: it is recorded for scoring, the stillness count resets, audio and
                // countdown stop, and playback resumes.
                buffer.append("${BaseTool.byteData(value)};")
                sensitivityScalar = 0
                pause = false
                MediaPlayerUtil.getInstance()?.destroyMediaPlayer()
                Jzvd.goOnPlayOnResume()
                if (anim.isRunning) {
                    anim.cancel()
                }
                if (findViewById<FrameLayout>(R.id.stop_tip_layout).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.stop_tip_layout).visibility = View.GONE
                }
            }
        }

    }

    /**
     * A successful start command toggles the battery notification, starts playback and removes the
     * overlay; this is where device-mode brushing begins.
     */
    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        super.onCharacteristicWrite(request, value)
        if (request.tag == "BRUSH_WRITE_09") {
            notificationBattery()
            Jzvd.goOnPlayOnResume()
            findViewById<FrameLayout>(R.id.bg).visibility = View.GONE
        }
    }

    /**
     * 切换电量通知
     */
    private fun notificationBattery() {
        // Reads whether the battery characteristic's notifications are on and requests the
        // opposite, so each call flips them.
        mConnection?.let {
            var isEnabled = it.isNotificationOrIndicationEnabled(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb")
            )
            RequestBuilderFactory().getSetNotificationBuilder(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb"),
                    !isEnabled
            ).build()
                    .execute(it)
        }
    }

    /**
     * 数据通知
     */
    private fun openOrCloseNotification() {
        // Does nothing when not connected; the request is tagged so onNotificationChanged can pick
        // out its result and pause the video when the stream closes.
        mConnection?.let {
            val builder = RequestBuilderFactory().getSetNotificationBuilder(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
                    enabled
            )
            builder.setTag("BRUSH_DATA")
            builder.build().execute(it)
        }
    }

    /**
     * Sends the single byte from hex "09" and waits for the write result with short write delays;
     * the tag lets onCharacteristicWrite recognise its completion.
     */
    private fun writData() {
        mConnection?.let {
            val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"),
                    BaseTool.hexStringToByteArray("09")
            )
            builder.setWriteOptions(
                    WriteOptions.Builder()
                            .setPackageWriteDelayMillis(5)
                            .setRequestWriteDelayMillis(10)
                            .setWaitWriteResult(true)
                            .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                            .build()
            )
            builder.setTag("BRUSH_WRITE_09")
            builder.build().execute(it)
        }
    }


    override fun startObserve() {
        super.startObserve()
        // Each area score is a rounded sum of fields from the score response; the total adds all
        // six groups, so 10.4 + 5.3 gives 16 for the first group. The map sends dtl as "ul", ur as
        // "ur", dl as "dl" and dtr as "dr", and "equipment_status" is "b" in no-device mode, "c"
        // otherwise.
        mViewModel.mBrushScore.observe(this, Observer {
            val score = ((it.m + it.o).roundToInt())
            val dr = (it.n + it.p).roundToInt()
            val dl = (it.b + it.f + it.j).roundToInt()
            val ur = (it.c + it.g + it.k).roundToInt()
            val dtr = (it.d + it.h + it.l).roundToInt()
            val dtl = (it.a + it.e + it.i).roundToInt()
            totalScore = dr + dl + ur + dtr + dtl + score
            //分数上报
            positionScoreMap["user_id"] = SPUtil.getString("userID")
            positionScoreMap["clean_value"] = totalScore
            positionScoreMap["ul"] = dtl
            positionScoreMap["ur"] = ur
            positionScoreMap["dl"] = dl
            positionScoreMap["dr"] = dtr
            positionScoreMap["equipment_status"] = if (findViewById<TextView>(R.id.start_brush).tag == 1) "b" else "c"
            positionScoreMap["begin_time"] = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss")
            positionScoreMap["all_time"] = 182
            mViewModel.toothInfoByCoin(positionScoreMap)
        })

        // After the brushing record is saved, the paradise screen is told to refresh through the
        // bus, and a check-in is requested with the returned coin values.
        mViewModel.mToothInfo.observe(this, Observer {
            Bus.get("refreshParadise", Boolean::class.java).post(true)
            mViewModel.punchByCoin(SPUtil.getString("userID"), it.goldCoinValue, it.increasedGoldCoins)
        })

        mViewModel.mPunch.observe(this, CheckInObserver(this))

        mViewModel.mUnlockItem.observe(this, UnlockObserver(this))
    }

    /**
     * A failed check-in shows its error text. A successful one opens the check-in panel for a new
     * element or a star to unlock; if neither is available, or nothing new was unlocked, a message
     * says that all planets and elements are unlocked.
     */
    fun handlePunchInfo(punch: CheckInEntity) {
        Glide.with(this).load(punch.star_lock_url).into(findViewById<ImageView>(R.id.check_in_start_bg))
        MediaPlayerUtil.getInstance()?.playMP3(this, "checkin.mp3", null)
        if (!punch.punchStatus) {
            showCheckInTips(punch.errmsg)
        } else {
            if (punch.unlockStarStatus) {
                //解锁新元素
                findViewById<ConstraintLayout>(R.id.check_in_layout).visibility = View.VISIBLE
                if (punch.animalStatus) {
                    showCheckInNewElement(punch)
                } else if (punch.starStatus) {
                    showCheckInUnlockStar(punch)
                } else {
                    findViewById<ConstraintLayout>(R.id.check_in_layout).visibility = View.GONE
                    showCheckInTips(getString(R.string.unlocked_all_planets_and_elements))
                }

            } else {
                showCheckInTips(getString(R.string.unlocked_all_planets_and_elements))
            }
        }
    }

    /**
     * Shows the message with two exits: back, which closes this screen, or going to
     * TreeOfWisdomActivity.
     */
    private fun showCheckInTips(des: String) {
        findViewById<TextView>(R.id.check_in_tip).text = des
        findViewById<TextView>(R.id.check_in_tip).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.check_in_tip_iv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.back_ly).visibility = View.VISIBLE
        findViewById<TextView>(R.id.go_xq).visibility = View.VISIBLE
        findViewById<TextView>(R.id.back_ly).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.go_xq).setOnClickListener {
            startActivity<TreeOfWisdomActivity>()
            finish()
        }
    }

    /**
     * Sends the first entry of animalInfo to WebActivity; with a null list every extra is null.
     */
    private fun showCheckInNewElement(punch: CheckInEntity) {
        findViewById<TextView>(R.id.sure_btn_des_tv).text = getText(R.string.con_for_unlock_planet_element)
        findViewById<TextView>(R.id.sure).text = getText(R.string.enter_star)

        findViewById<TextView>(R.id.sure).setOnClickListener {
            startActivity<WebActivity>(
                    "starUrl" to (punch.animalInfo?.get(0)?.star_url),
                    "lockAnimName" to (punch.animalInfo?.get(0)?.animal_name),
                    "animalId" to (punch.animalInfo?.get(0)?.animal_id),
                    "animalUrl" to (punch.animalInfo?.get(0)?.animal_url),
                    "startId" to (punch.animalInfo?.get(0)?.star_id),
                    "showLockAnim" to punch.punchStatus,
                    "isTip" to punch.starStatus
            )
            finish()
        }
    }

    /**
     * Shows the star's coin cost and lock image, gives the unlock button its own listener, and 500
     * ms later offers guide step 200, which only appears when that step is stored.
     */
    private fun showCheckInUnlockStar(punch: CheckInEntity) {
        findViewById<TextView>(R.id.sure_btn_des_tv).text = getText(R.string.have_new_planet_to_unlock)
        findViewById<TextView>(R.id.sure).text = getText(R.string.unlock_star)
        findViewById<LinearLayout>(R.id.coin_cost_value_layout).visibility = View.VISIBLE
        findViewById<StrokeTextView>(R.id.coin_cost_value_tv).text = "${punch.star?.goldValue}"

        Glide.with(this).load(punch.star?.star_lock_url).into(findViewById<ImageView>(R.id.check_in_start_bg))

        findViewById<TextView>(R.id.sure).setOnClickListener(CheckInUnlockListener(this, punch))
        findViewById<TextView>(R.id.sure).postDelayed({
            showGuide(200)
        }, 500)

    }

    /**
     * Any failed request ends the session after a short notice, so the score chain cannot be left
     * half done.
     */
    override fun onError(e: RequestException) {
        super.onError(e)
        Toast.makeText(this, R.string.request_failed_try_again, Toast.LENGTH_SHORT).show()
        finish()
    }


    /**
     * In no-device mode no motion is collected, so zero scores with status "b" go straight to
     * toothInfoByCoin. In device mode the loading view shows and the recorded buffer is sent for
     * scoring, which leads to the mBrushScore observer.
     */
    override fun autoCompletion() {
        Glide.with(this).load(R.mipmap.bb).into(findViewById<ImageView>(R.id.check_in_bg))
        if (findViewById<TextView>(R.id.start_brush).tag == 1) {
            positionScoreMap["user_id"] = SPUtil.getString("userID")
            positionScoreMap["clean_value"] = 0
            positionScoreMap["ul"] = 0
            positionScoreMap["ur"] = 0
            positionScoreMap["dl"] = 0
            positionScoreMap["dr"] = 0
            positionScoreMap["equipment_status"] = if (findViewById<TextView>(R.id.start_brush).tag == 1) "b" else "c"
            positionScoreMap["begin_time"] = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss")
            positionScoreMap["all_time"] = 182
            mViewModel.toothInfoByCoin(positionScoreMap)
            return
        }
        findViewById<LinearLayout>(R.id.load).visibility = View.VISIBLE
        mViewModel.getBrushScore(buffer.toString())
    }


    /**
     * 退出刷牙的弹窗
     */
    private fun exitBrush() {
        // Not cancelable, so the dialog closes only through its two buttons, which
        // brushExitTipDialog sets each time it opens.
        exitBrushDialog = AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_exit_brush_layout)
                .fullWidth().setCancelable(false)
                .create()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_brush_teeth
    }
}
