/*
 * Runs the home screen where the user feeds a pet, opens dialogs, sees an animated coin balance
 * and gets step-by-step guide masks, and it also uploads location and watches a Bluetooth device
 * for low battery. At startup, initView records an event and asks for permissions, and
 * initLocation runs only when location is granted. initData then starts server requests,
 * subscribes to LiveEventBus keys and opens a BLE connection from the stored MAC. Results come
 * back through ViewModel LiveData wired in startObserve, through onError and through EasyBLE
 * callbacks on the main thread. The fields isRunning, locationMap and isUpgrade are shared with
 * the listener and observer classes that receive this activity.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.Manifest
import android.animation.ValueAnimator
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.CountDownTimer
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import cn.jpush.android.api.JPushInterface
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.facebook.CallbackManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.permissionx.guolindev.PermissionX
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.ui.dialog.AchievementDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.GuideMaskDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.LowBatteryDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.TaskDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.TreasureDialog
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils
import com.fenrarex.xrush.toothbrush.uitl.getDeviceBrand
import com.fenrarex.xrush.toothbrush.uitl.getSystemModel
import com.fenrarex.xrush.toothbrush.uitl.getVersionCode
import com.fenrarex.xrush.toothbrush.uitl.toJson
import com.fenrarex.xrush.toothbrush.viewmodel.ParadiseViewMode
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import java.io.File
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * As an EasyBLE EventObserver, it receives connection and characteristic events once initData
 * registers it, until onDestroy unregisters it.
 */
class ParadiseActivity : BaseVMAppCompatActivity<ParadiseViewMode>(), CoroutineScope by MainScope(),
    EventObserver {

    /**
     * Created in initView and fed every onActivityResult call, so results reach it before the
     * pet-refresh check.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Stays null unless location permission was granted, which is why onDestroy stops it through a
     * safe call.
     */
    private var mLocationClient: LocationClient? = null

    /**
     * When true, feeding is refused with a toast, and onDestroy cancels countDownTimer.
     */
    internal var isRunning = false
    internal var mDownLoadStatus = -1
    internal var rootPath =
        Environment.getExternalStorageDirectory().toString() + File.separator
    internal var locationMap = HashMap<String, Any>()
    /**
     * Set only by the "isuUpgrade" LiveEventBus event; the `!!` there means a null payload would
     * throw.
     */
    internal var isUpgrade = false

    /**
     * Assigned only when initData actually connects; otherwise it stays null and both blocks in
     * onConnectionStateChanged are skipped.
     */
    private var mConnection: Connection? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_paradise
    }

    /**
     * lateinit, so it must be assigned before use; onDestroy touches it only while isRunning is
     * set.
     */
    internal lateinit var countDownTimer: CountDownTimer
    internal lateinit var upDateAppDialog: AlertDialog

    /**
     * One map reused by every setEvent call; it is cleared first so no key from an earlier event
     * is carried into the next JSON body.
     */
    private val mAddEventMap = HashMap<String, Any>()
    /**
     * Builds a JSON body from the event type plus app version, phone brand, system and stored user
     * id, then hands it to the ViewModel to send. Type 1 is sent from initView and type 8 from the
     * dzl_lav click.
     */
    internal fun setEvent(type: Int) {
        mAddEventMap.clear()
        mAddEventMap["eventType"] = type
        mAddEventMap["appVersion"] = getVersionCode(this)
        mAddEventMap["phoneBrand"] = getDeviceBrand()
        mAddEventMap["phoneSystem"] = getSystemModel()
        mAddEventMap["userId"] = SPUtil.getString("userID")
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"), mAddEventMap.toJson()
        )
        mViewModel.addCustomEvent(body)

    }

    private var isLowBatteryShowing = false

    /**
     * Records the launch event before the permission prompt, so it is sent whether or not
     * permissions are granted.
     */
    override fun initView() {
        setEvent(1)
        initPermission()
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        callbackManager = CallbackManager.Factory.create()
    }

    // Shows the guide mask for the current guide step
    internal fun showGuide() {
        // Ranges are checked in order: 0..99 feed, 100..199 treasure, 300..399 quest, exactly 400
        // brush. A stored step of 250 or 401, for example, matches no branch, so no guide is
        // shown.
        val step = SPUtil.getInt("Guide_Step", 0)
        when (step) {
            in 0..99 -> {
                val des = getString(R.string.guide_feed_des)
                val dialog = GuideMaskDialog.newInstance(findViewById(R.id.feed_iv), GuideMaskDialog.LEFT, des)
                dialog.setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                    override fun onHighLightClick() {
                        // The next step is saved before the simulated click, so the click runs the
                        // real feed listener with the guide already advanced; the ViewModel is
                        // then told the guide status is 1.
                        SPUtil.saveValue("Guide_Step", 100)
                        findViewById<ImageView>(R.id.feed_iv).performClick()
                        mViewModel.updateGuideStatus(SPUtil.getString("userID"), 1)
                    }

                    // Clicking outside the highlight leaves the step unchanged, so this guide
                    // appears again the next time showGuide runs.
                    override fun onMaskZoneClick() {
                    }

                })
                dialog.show(supportFragmentManager, "feed_guide")
            }
            in 100..199 -> {
                val des = getString(R.string.guide_treasure_des)
                val dialog =
                    GuideMaskDialog.newInstance(findViewById(R.id.treasure_btn), GuideMaskDialog.BOTTOM_LEFT, des)
                dialog.setClickCallback(TreasureGuideClickListener(this))
                dialog.show(supportFragmentManager, "dress_guide")
            }
            in 300..399 -> {
                val des = getString(R.string.guide_quest_des)
                val dialog = GuideMaskDialog.newInstance(findViewById(R.id.quest_iv), GuideMaskDialog.TOP_LEFT, des)
                dialog.setClickCallback(TaskGuideClickListener(this))
                dialog.show(supportFragmentManager, "quest_guide")
            }

            // Both clicks below save step 500, so this guide is dismissed either way, but only a
            // highlight click also presses the brush button.
            400 -> {
                val des = getString(R.string.guide_brush_teeth_btn_des)
                val dialog = GuideMaskDialog.newInstance(
                    findViewById(R.id.brush_teeth_iv), GuideMaskDialog.TOP_RIGHT, des, true, true
                )
                dialog.setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                    override fun onHighLightClick() {
                        SPUtil.saveValue("Guide_Step", 500)
                        findViewById<ImageView>(R.id.brush_teeth_iv).performClick()
                    }

                    override fun onMaskZoneClick() {
                        SPUtil.saveValue("Guide_Step", 500)
                    }

                })
                dialog.show(supportFragmentManager, "brush_teeth_guide")
            }
        }
    }

    override fun initListener() {

        findViewById<ImageView>(R.id.achievement_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Each click asks for the player instance again, because onPause destroys the
                    // media player.
                    MediaPlayerUtil.getInstance()?.playMP3(
                        this@ParadiseActivity, "enhance.mp3"
                    )
                    AchievementDialog.newInstance().show(
                        supportFragmentManager,
                        "AchievementDialog"
                    )
                }
            })

        findViewById<ImageView>(R.id.treasure_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MediaPlayerUtil.getInstance()?.playMP3(
                        this@ParadiseActivity, "enhance.mp3"
                    )
                    TreasureDialog.newInstance().show(supportFragmentManager, "TreasureDialog")
                }
            })

        findViewById<ImageView>(R.id.quest_iv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MediaPlayerUtil.getInstance()?.playMP3(
                        this@ParadiseActivity, "enhance.mp3"
                    )
                    TaskDialog.newInstance().show(supportFragmentManager, "TaskDialog")
                }
            })


        findViewById<ImageView>(R.id.feed_iv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    JAnalyticsInterface.onEvent(this@ParadiseActivity, CountEvent("107"))
                    // The displayed text is compared with "0g". When food is shown, a running meal
                    // blocks the request; otherwise it is sent with the feed sound.
                    if (findViewById<TextView>(R.id.feed_gram).text.toString() != "0g") {
                        if (isRunning) {
                            Toast.makeText(
                                this@ParadiseActivity, R.string.x_not_finish_eating,
                                Toast.LENGTH_SHORT
                            ).show()
                            MediaPlayerUtil.getInstance()?.playMP3(
                                this@ParadiseActivity, "click.mp3"
                            )
                        } else {
                            mViewModel.feedFood(
                                SPUtil.getString("userID"),
                                TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss")
                            )
                            MediaPlayerUtil.getInstance()?.playMP3(
                                this@ParadiseActivity, "feed.mp3"
                            )
                        }
                    } else {
                        // With "0g" shown, the feed request is still sent; only the click sound
                        // differs, and any server error comes back through onError.
                        mViewModel.feedFood(
                            SPUtil.getString("userID"),
                            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss")
                        )
                        MediaPlayerUtil.getInstance()?.playMP3(
                            this@ParadiseActivity, "click.mp3"
                        )
                    }
                }
            })

        findViewById<ImageView>(R.id.brush_teeth_iv).setOnClickListener(
            BrushTeethClickListener(this)
        )

        findViewById<ImageView>(R.id.book_iv)
            .setOnClickListener(TreeOfWisdomClickListener(this))

        findViewById<ImageView>(R.id.mine_iv)
            .setOnClickListener(MineClickListener(this))

        findViewById<ImageView>(R.id.data_iv)
            .setOnClickListener(DataClickListener(this))

        findViewById<ImageView>(R.id.dzl_lav)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    setEvent(8)
                    JAnalyticsInterface.onEvent(this@ParadiseActivity, CountEvent("108"))
                }
            })
    }

    private fun initPermission() {
        // The explanation dialog appears before the system prompt, and the settings dialog appears
        // for permanently denied permissions.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION

            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                val content =
                    this.getString(R.string.app_need_these_permissions) + ":"
                scope.showRequestReasonDialog(
                    deniedList,
                    content,
                    this.getString(R.string.grant),
                    this.getString(R.string.not_grant)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                var message = ""
                // Only the read-storage and location permissions add a line to the message; a
                // denied write-storage permission adds nothing, so the message may hold only the
                // closing sentence.
                for (permission in deniedList) {
                    when (permission) {
                        Manifest.permission.READ_EXTERNAL_STORAGE -> {
                            message += this.getString(R.string.storage_per) + "\n"
                        }
                        Manifest.permission.ACCESS_FINE_LOCATION -> {
                            message += this.getString(R.string.location_per) + "\n"
                        }
                    }
                }
                message += this.getString(R.string.permission_request_failed_set_in_system)
                scope.showForwardToSettingsDialog(
                    deniedList,
                    message,
                    this.getString(R.string.grant),
                    this.getString(R.string.not_grant)
                )
            }
            .request { allGranted, grantedList, deniedList ->

                if (allGranted) {
                    initLocation()
                } else {
                    // A partial grant still starts location if fine location is among the granted
                    // permissions, yet the warning toast is shown in that case too.
                    if (grantedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        initLocation()
                    }
                    Toast.makeText(
                        this, R.string.permission_request_failed_warning,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    override fun onPause() {
        super.onPause()
        // Called on every pause, so any playing sound stops when the screen leaves the foreground.
        MediaPlayerUtil.getInstance()?.destroyMediaPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRunning) {
            countDownTimer.cancel()
        }
        // Unregistering before releasing connections keeps the release from delivering state
        // events to a destroyed activity.
        EasyBLE.getInstance().unregisterObserver(this)
        EasyBLE.getInstance().releaseAllConnections()
        mLocationClient?.stop()
    }

    override fun initData() {
        // The push alias is the fixed prefix joined to the stored user id.
        JPushInterface.setAlias(this, 1, "xrush" + SPUtil.getString("userID"))
        mViewModel.softUpgrade(SPUtil.getString("userID"), BaseTool.getVersionCode(this).toString())
        mViewModel.petInfo(SPUtil.getString("userID"))

        LiveEventBus
            .get("Tip", Boolean::class.java)
            .observe(this, BooleanObserver<Boolean>())
        // The observers below are bound to this activity's lifecycle, so they stop receiving
        // events once it is destroyed.
        LiveEventBus
            .get("refreshParadise", Boolean::class.java)
            .observe(this, object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    mViewModel.petInfo(SPUtil.getString("userID"))
                }
            })

        LiveEventBus
            .get("refreshParadiseCoin", Int::class.java)
            .observe(this, object : Observer<Int> {
                override fun onChanged(t: Int?) {
                    // Sets an absolute balance; the `!!` means a null payload would throw.
                    setCoin(t!!)
                }

            })

        LiveEventBus
            .get("refreshParadiseCoinByPlus", Int::class.java)
            .observe(this, object : Observer<Int> {
                override fun onChanged(t: Int?) {
                    // Adds the payload to the number currently shown. For example, with 120 shown,
                    // an event of 30 animates to 150.
                    setCoin(t!! + findViewById<TextView>(R.id.coin_value_tv).text.toString().toInt())
                }

            })

        LiveEventBus.get("Snapshot", String::class.java)
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String?) {
                    // Only the two listed strings trigger a status change, with codes 2 and 4; any
                    // other value is ignored.
                    when (t) {
                        "Snapshot" -> {
                            mViewModel.changeFoodStatus(SPUtil.getString("userID"), 2, 0)
                        }
                        "brushSnapshot" -> {
                            mViewModel.changeFoodStatus(SPUtil.getString("userID"), 4, 0)
                        }
                    }
                }
            })

        LiveEventBus.get("isuUpgrade", Boolean::class.java)
            .observe(this, object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    isUpgrade = t!!
                }

            })
        // The observer is registered before connect, so the first state changes of the new
        // connection are delivered here.
        EasyBLE.getInstance().registerObserver(this)
        // A connection is attempted only when Bluetooth is on and a non-blank MAC is stored. It
        // uses a 10 s connect timeout and a 1 s request timeout, and a dropped link is not
        // reconnected automatically.
        if (EasyBLE.getInstance().isBluetoothOn
            && SPUtil.getString("bleMac").isNotBlank()
        ) {
            val config = ConnectionConfiguration()
            config.connectTimeoutMillis = 10000
            config.requestTimeoutMillis = 1000
            config.isAutoReconnect = false
            mConnection = EasyBLE.getInstance().connect(SPUtil.getString("bleMac"), config)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Only these two request codes reload pet info; every code still goes to the callback
        // manager first.
        if (requestCode == 0 || requestCode == 119) {
            mViewModel.petInfo(SPUtil.getString("userID"))
        }
    }

    private fun initLocation() {
        mLocationClient = LocationClient(this)
        val option = LocationClientOption()
        // Addresses are requested because LocationListener reads the country and province fields
        // from each result.
        option.coorType = "bd09ll"
        option.setIsNeedAddress(true)
        mLocationClient!!.locOption = option
        // The listener is an inner class, so each result writes into this activity's locationMap
        // and ViewModel.
        mLocationClient!!.registerLocationListener(LocationListener())
        mLocationClient!!.start()
    }

    override fun onError(e: RequestException) {
        super.onError(e)
        // Error 2005 gets a user-facing toast; all other codes are only logged after the base
        // class handles them.
        when (e.code) {
            2005 -> {
                Toast.makeText(
                    this, R.string.food_not_enough_go_get,
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                Log.d("cxx", e.msg + "   " + e)
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // StringObserver is passed as an object, unlike the other observers, which are built with
        // this activity.
        mViewModel.mUploadLocaltion.observe(this, StringObserver)
        mViewModel.mSoftUpgrade.observe(this, UpdateAppObserver(this))
        mViewModel.mReleaseFood.observe(this, ReceiveCoinObserver(this))
        mViewModel.mPetInfo.observe(this, ParadiseEntityObserver(this))
    }

    internal fun setCoin(target: Int) {
        // Returning early when the value already matches avoids starting an animation that would
        // change nothing.
        if (target == findViewById<TextView>(R.id.coin_value_tv).text.toString().toInt()) {
            return
        }
        // Counts from the number shown to the target over one second, updating the text each
        // frame. For example, going from 50 to 80 passes through the values in between.
        val valueAnimator = ValueAnimator.ofInt(
            findViewById<TextView>(R.id.coin_value_tv).text.toString().toInt()
            , target
        )
        valueAnimator.duration = 1000
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                findViewById<TextView>(R.id.coin_value_tv).text =
                    animation?.animatedValue.toString()
            }
        })
        valueAnimator.start()
    }

    inner class LocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // A null location is ignored, and the map is cleared so each upload holds only the
            // current fields.
            location?.run {
                locationMap.clear()
                locationMap.put("user_id", SPUtil.getString("userID"))
                locationMap.put("login_type", 1)
                locationMap.put("phone_models", BaseTool.getSystemModel())
                // When the result has no country or province, fixed fallback strings are uploaded
                // instead of null.
                locationMap.put("country", if (country == null) "中国" else country)
                locationMap.put("provice", if (province == null) "重庆" else province)
                mViewModel.uploadLocation(locationMap)

                // Province is saved after the upload is requested, using the raw field rather than
                // the fallback.
                SPUtil.saveValue("province", province)
            }
        }
    }


    // The device reports comma separated values; the third one is the battery level
    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onCharacteristicChanged(
        device: Device, service: UUID, characteristic: UUID, value: ByteArray
    ) {
        // The value is converted to text with BaseTool.byteData and split on commas. For example,
        // a three-field value whose last field is 15 gives power 15, which shows the dialog.
        super.onCharacteristicChanged(device, service, characteristic, value)
        val values = BaseTool.byteData(value).split(",")
        if (values.size != 3) {
            return
        } else {
            val power = values[2].toInt()
            // The flag is not reset in this class, so the low-battery dialog appears at most once
            // while this activity lives.
            if (power in 0..20 && !isLowBatteryShowing) {
                LowBatteryDialog.newInstance().show(supportFragmentManager, "low_battery")
                isLowBatteryShowing = true
            }
        }
    }

    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        super.onConnectionStateChanged(device)
        // Only SERVICE_DISCOVERED is acted on, since notifications and writes need the device's
        // services to be discovered; every other state is ignored.
        when (device.connectionState) {
            ConnectionState.SERVICE_DISCOVERED -> {
                mConnection?.run {
                    var isEnable =
                        isNotificationOrIndicationEnabled(
                            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                            UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb")
                        )
                    RequestBuilderFactory()
                        .getSetNotificationBuilder(
                            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                            UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb"),
                            !isEnable
                        ).build()
                        .execute(this)
                }
                // Ask the device for its battery level
                mConnection?.run {
                    val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(
                        UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                        UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"),
                        BaseTool.hexStringToByteArray("09")
                    )
                    // Waits 5 ms between packets and 10 ms between requests, and waits for each
                    // write result using the default write type, which asks the device for a
                    // response.
                    val writeOptions =
                        WriteOptions.Builder().setPackageWriteDelayMillis(5)
                            .setRequestWriteDelayMillis(10)
                            .setWaitWriteResult(true)
                            .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                            .build()
                    builder.setWriteOptions(writeOptions)
                    // The tag lets the write's result callbacks be told apart from other requests
                    // on this connection.
                    builder.setTag("WRITE_BATTERY")
                    builder.setPriority(0x2509)
                    builder.build().execute(this)
                }
            }
            else -> {

            }
        }
    }

}
