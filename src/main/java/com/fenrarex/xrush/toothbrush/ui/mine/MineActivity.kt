/*
 * Shows the user's toothbrush profile and connects to the saved toothbrush over BLE to display its
 * battery level, hardware name and version, and to offer a firmware update. On resume the activity
 * drops any old connection to the saved MAC and reconnects. Once services are discovered it issues
 * two tagged reads and one tagged write. The results come back through the EasyBLE observer
 * callbacks, which route them by tag. The hardware read feeds the view model's Upgrade and bind
 * calls. If the Upgrade reply carries a firmware URL, the update button hands the connected device
 * to an SWDevice, which carries out the image transfer.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Environment
import android.provider.AlarmClock
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.comime.swdevice.ImageInfo
import com.comime.swdevice.SWDevice
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO
import com.fenrarex.xrush.toothbrush.uitl.getLanguageStr
import com.fenrarex.xrush.toothbrush.viewmodel.MineViewMode
import com.fenrarex.xrush.toothbrush.widget.ZoomScrollView

import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.UUID

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_mine.*

import me.samlss.lighter.Lighter
import me.samlss.lighter.parameter.LighterParameter
import me.samlss.lighter.parameter.MarginOffset
import me.samlss.lighter.shape.RectShape

import org.jetbrains.anko.startActivity

class MineActivity:BaseVMAppCompatActivity<MineViewMode>(),ZoomScrollView.OnScrollListener,EventObserver {
    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        super.onConnectionStateChanged(device)
        // Only three states change the UI; every other state falls to the empty else and leaves
        // the views as they are.
        when (device.connectionState) {
            // The battery icon and the hardware labels are hidden here and reappear only when
            // fresh battery or hardware data arrives for the new connection.
            ConnectionState.CONNECTING -> {
                ble_tip_tv.visibility = View.GONE
                ble_battery_iv.visibility = View.GONE
                red_ble_info_liv.visibility = View.VISIBLE
                hardware_version_tv.visibility = View.GONE
                hardware_name.visibility = View.GONE
                red_ble_info_liv.playAnimation()
            }
            ConnectionState.DISCONNECTED -> {
                ble_tip_tv.visibility = View.VISIBLE
                red_ble_info_liv.visibility = View.GONE
                red_ble_info_liv.pauseAnimation()
            }
            // Reads and writes can only be queued after services are discovered, so this is the
            // single place the request chain starts on each connection.
            ConnectionState.SERVICE_DISCOVERED -> {
                red_ble_info_liv.visibility = View.GONE
                red_ble_info_liv.pauseAnimation()
                readFirmwareVersion()
                readHardWare()
                writData()
            }
            else -> {

            }
        }
    }
    /**
     * Last battery percentage parsed from a notification; it stays 0 until one arrives, so the
     * update button refuses to start before then.
     */
    private var mBattery = 0
    /**
     * connection to the bound toothbrush
     */
    private var mConnection: Connection? = null
    /**
     * update ble alert
     */
    internal var updateBleDialog : AlertDialog? = null
    /**
     * size of the firmware image buffer
     */
    private  val fileBufferSize = 256 * 1024
    /**
     * Filled by loadFile with length, raw bytes, version and image type for the firmware transfer.
     */
    var imageInfo = ImageInfo()
    /**
     * Reads at most fileBufferSize bytes in one read call into a zero-filled buffer. An
     * IOException is only printed, which leaves imageInfo partly or wholly unchanged.
     */
    internal fun loadFile(filePath: String) {
        try {
            val fis = FileInputStream(filePath)
            // Length is counted in 4-byte units, taken from available() before reading; a
            // 131072-byte file gives len 32768.
            this.imageInfo.len = fis.available() / 4
            val bytes = ByteArray(fileBufferSize)
            fis.read(bytes, 0, fileBufferSize)
            fis.close()
            this.imageInfo.fileBytes = bytes
            this.imageInfo.ver = getImageVer(this.imageInfo.fileBytes)
            // The version's lowest bit picks the image type: version 3 gives 'B', version 4 gives
            // 'A'.
            this.imageInfo.imgType = if (imageInfo.ver.toInt() and 1 == 1 ) 'B' else  'A'
            Log.d("cxx"," imageInfo.len : ${imageInfo.len} bytes.lenyth: ${bytes.size}")
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
    /**
     * Combines buffer bytes 5 and 4 into a 16-bit version. The buffer is always fileBufferSize
     * long, so both indexes exist.
     */
    private fun getImageVer(byteBuffer: ByteArray): Short {
        return com.comime.swdevice.Conversion.buildUint16(byteBuffer[5], byteBuffer[4])
    }
    /**
     * firmware version read from the device
     */
    private var firmwareVersion:String = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_mine
    }

    override fun initData() {

    }

    /**
     * Loads the profile for the stored user and, only when a toothbrush MAC is saved, refreshes
     * the device panel and connects.
     */
    override fun zoomView() {
        mViewModel.tooth(SPUtil.getString("userID"))
        if(SPUtil.getString("bleMac").isNotBlank()){
            changeUiAndConnectBle()}
    }

    override fun startObserve() {
        super.startObserve()
        with(mViewModel){
            mTooth.observe(this@MineActivity, Observer {
                // The nickname arrives Base64-encoded and is decoded to UTF-8 text for display.
                name.text = String(Base64.decode(it.nickName.toByteArray(Charsets.UTF_8), Base64.DEFAULT), Charsets.UTF_8)
                avg_time.text = BaseTool.timeConversion(it.avg_time)
                tooth_days.text = it.toothdays.toString()
                tooth_counts.text = it.toothCounts.toString()
                // When the avatar URL fails to load, the default head image is shown instead.
                Glide.with(this@MineActivity).load(it.imageUrl).apply(RequestOptions().error(R.mipmap.default_head_img)).into(
                    baby_civ
                )
            })
            // The update button and binUrl are set only when the server reports status true; a
            // false reply leaves them as they were.
            mUpgrade.observe(this@MineActivity, Observer {
                if (it.status) {
                    ble_update_layout.visibility = View.VISIBLE
                    binUrl = it.firmwareUrl
                }
            })
        }
    }



    override fun onScroll(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

    }
    override fun initView() {
        EasyBLE.getInstance().registerObserver(this)
        zsl.setOnScrollListener(this)
        initBleUpdate()
    }

    /**
     * shows the device panel and reconnects when a toothbrush MAC is saved
     */
    internal  fun  changeUiAndConnectBle(){
        // A blank stored MAC means no toothbrush is bound, so the add-device entry is shown
        // instead of the device panel.
        if(SPUtil.getString("bleMac").isNotBlank()){
            display_ble_info_layout.visibility = View.VISIBLE
            add_device_layout.visibility = View.GONE
            // A stale update button from an earlier connection is hidden until the new hardware
            // read triggers another Upgrade check.
            if(ble_update_layout.visibility == View.VISIBLE){
                ble_update_layout.visibility = View.GONE
            }
            // Releasing the existing connection to this MAC first makes connect below start a
            // fresh one, whose state changes then replay the UI steps above.
            EasyBLE.getInstance().releaseConnection(SPUtil.getString("bleMac"))

            connectBle()
        }else{
            display_ble_info_layout.visibility = View.GONE
            add_device_layout.visibility = View.VISIBLE
        }
        // Called on every refresh, but it returns at once after the guide has been shown once.
        showGuide()
    }

    override fun onResume() {
        super.onResume()
        // onPause releases the connection, so returning to the screen reconnects here and reloads
        // the profile.
        changeUiAndConnectBle()
        mViewModel.tooth(SPUtil.getString("userID"))
    }
    private fun connectBle(){
        val configuration = ConnectionConfiguration()
        configuration.apply {
            // Auto-reconnect is off and the connect timeout is 10 s. A lost link stays lost until
            // the next resume, and each request times out after 1 s.
            setConnectTimeoutMillis(10000)
            setRequestTimeoutMillis(1000)
            setAutoReconnect(false)
        }
        mConnection = EasyBLE.getInstance().connect(SPUtil.getString("bleMac"), configuration)
    }
    private fun readFirmwareVersion(){
        mConnection?.apply {
            // The tag "FIR" is what onCharacteristicRead matches to store the result in
            // firmwareVersion.
            RequestBuilderFactory().getReadCharacteristicBuilder(
                UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb")
            ).setPriority(9681).setTag("FIR").build().execute(this)

        }
    }
    private fun readHardWare(){
        mConnection?.apply {
            // The tag "HARD" routes this result to the branch that fills the hardware labels and
            // calls Upgrade and bind.
            RequestBuilderFactory().getReadCharacteristicBuilder(
                UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb")
            ).setPriority(9581).setTag("HARD").build().execute(this)
        }

    }
    private fun writData(){
        mConnection?.apply {
            // Writes the single byte parsed from hex "09" and waits for the write result. The
            // "WRITE_BATTERY" tag lets onCharacteristicWrite continue the chain.
            RequestBuilderFactory().getWriteCharacteristicBuilder(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"),
                BaseTool.hexStringToByteArray("09")
            ).setWriteOptions(
                WriteOptions.Builder()
                    .setPackageWriteDelayMillis(5)
                    .setRequestWriteDelayMillis(10)
                    .setWaitWriteResult(true)
                    .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    .build()).setTag("WRITE_BATTERY").setPriority(9481).build().execute(this)
        }

    }
    /**
     * Firmware download URL, empty until an Upgrade reply with status true sets it; the update
     * click refuses to start while it is empty.
     */
    internal var  binUrl = ""
    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onCharacteristicChanged(device: Device, service: UUID, characteristic: UUID, value: ByteArray) {
        super.onCharacteristicChanged(device, service, characteristic, value)
        // Only values whose byteData text splits into exactly three comma-separated parts are
        // treated as battery data, and the third part is the percentage.
        BaseTool.byteData(value).toString().split(",").apply {
            if(this.size == 3){
                mBattery = this[2].toInt()
                runOnUiThread(Runnable {
                    ble_battery_iv.visibility = View.VISIBLE
                    // A when takes the first matching range, so boundaries go to the lower bucket:
                    // 20 shows battery_20, 57 shows battery_60. Values outside 0..100 make the
                    // icon visible without changing its image.
                    when(mBattery){
                        in 0..20 ->{
                           ble_battery_iv.setBackgroundResource(R.mipmap.battery_20)
                        }
                        in 20..40 ->{
                            ble_battery_iv.setBackgroundResource(R.mipmap.battery_40)
                        }
                        in 40..60 ->{
                            ble_battery_iv.setBackgroundResource(R.mipmap.battery_60)
                        }
                        in 60..80 ->{
                            ble_battery_iv.setBackgroundResource(R.mipmap.battery_80)
                        }
                        in 80..100 ->{
                            ble_battery_iv.setBackgroundResource(R.mipmap.battery_100)
                        }
                    }
                })
            }

        }
        // Runs after every notification, battery or not.
        openOrCloseNotification()
    }
    /**
     * Reads the current notification state of the fff0/fff5 characteristic and requests the
     * opposite, so each call flips it on or off.
     */
    private fun openOrCloseNotification(){
        mConnection?.apply {
            var enabled = isNotificationOrIndicationEnabled(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb"))
            RequestBuilderFactory().getSetNotificationBuilder(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb"),
                !enabled
            ).build().execute(this)
        }
    }

    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        super.onCharacteristicRead(request, value)
        when(request.tag){
            "FIR" ->{
               // Keeps the text after the first space; the value must contain a space, or indexing
               // [1] throws.
               firmwareVersion =  BaseTool.byteData(value).toString().split(" ")[1]
            }
            "HARD" -> {
                // Splits on "v": "XR1v2.0" gives name "XR1" and version "2.0", shown as "v2.0".
                // Without any "v" the version is empty, the label reads "v", and the flag sent
                // below is 0.
                BaseTool.byteData(value).toString().split("v").apply {
                    val version = getOrElse(1) { "" }
                    hardware_version_tv.visibility = View.VISIBLE
                    hardware_name.visibility = View.VISIBLE
                    hardware_version_tv.text = "v" + version
                    hardware_name.text = this[0]
                    Log.d("cxx","$version ${this[0]}")
                    mViewModel.Upgrade(SPUtil.getString("userID"), "v" + version, if (this.size > 1) 1 else 0)
                    // bind uses whatever firmwareVersion holds at this moment, which is the empty
                    // initial value if the "FIR" read has not been handled yet.
                    mViewModel.bind(SPUtil.getString("userID"), "v" + version,firmwareVersion, if (this.size > 1) 1 else 0)

                }
            }
        }
    }

    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        super.onCharacteristicWrite(request, value)
        when(request.tag){
            "WRITE_BATTERY" -> {
              // After the battery request byte is written, notifications on fff5 are toggled so
              // the reply can arrive through onCharacteristicChanged.
              openOrCloseNotification()
            }
        }
    }

    override fun initListener() {
        ble_update_layout.setOnClickListener {
            // The update needs at least 40% battery and a non-empty firmware URL. Otherwise a
            // toast explains which condition failed.
            if(mBattery < 40 ){
                Toast.makeText(this,R.string.device_battery_low_charge_retry,Toast.LENGTH_SHORT).show()
            }else{
                if(binUrl.isEmpty()){
                    Toast.makeText(this,R.string.bin_file_lost,Toast.LENGTH_SHORT).show()
                }else{
                    // The screen is kept on for the transfer, and the dialog cannot be cancelled,
                    // so the user cannot dismiss it mid-update.
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    // Index 0 exists only because initView calls initBleUpdate, which adds the
                    // single SWDevice. The Android device from the current EasyBLE connection is
                    // handed to it, so a null connection passes null.
                    swDevicesList[0].bluetoothDevice = mConnection?.device?.originDevice
                    swDevicesList[0].connectGatt()
                    updateBleDialog = AlertDialog.Builder(this).setContentView(R.layout.dialog_ble_update_layout).setCancelable(false).show()
                }

            }

        }
        message.setOnClickListener { startActivity<MessageActivity>() }
        add_device_layout.setOnClickListener {
            // Scanning needs both Bluetooth and the location service. If location is off, the user
            // is sent to the location settings screen.
            if(EasyBLE.getInstance().isBluetoothOn){
                if(BaseTool.isLocServiceEnable(this)){
                    startActivity<SearchBleActivity>()
                }else{
                    Toast.makeText(this,R.string.turn_on_location_service,Toast.LENGTH_SHORT).show()
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),0);
                }

            }else{
                Toast.makeText(this,R.string.turn_on_bluetooth_service,Toast.LENGTH_SHORT).show()
            }
        }
        display_ble_info_layout.setOnClickListener { startActivity<UnbindActivity>() }
        mine_left_back_iv.setOnClickListener { finish() }
        instructions_for_use_layout.setOnClickListener { startActivity<InstructionsForUseActivity>() }
        weekly_layout.setOnClickListener {
            // The English weekly page is used only when the language string equals "en". The
            // stored user ID is appended as a query parameter.
            val url = if (getLanguageStr() == "en") "http://203.0.113.10:8020/weeklyEnglish.html?user_id=${SPUtil.getString("userID")}"
            else "http://203.0.113.10:8020/weekly.html?user_id=${SPUtil.getString("userID")}"
            startActivity<ToolbarActivity>("url" to url ,"Title" to getString(R.string.weekly))
        }
        language_switch_layout.setOnClickListener { }
        feedback_layout.setOnClickListener { startActivity<FeedbackActivity>() }
        setting_layout.setOnClickListener {
            startActivity<SettingActivity>()
        }
        tutorial_settings_layout.setOnClickListener { startActivity<BrushVideoSettingActivity>() }
        sensitivity_setting_layout.setOnClickListener { startActivity<SensitivityActivity>() }
        // Opens the system alarm setter rather than an in-app reminder.
        brushing_reminder_layout.setOnClickListener { startActivity(Intent(AlarmClock.ACTION_SET_ALARM)) }
        edit_info_layout.setOnClickListener {
            startActivity<EditBabyInfoActivity>()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing here pairs with the reconnect in onResume, so the toothbrush is only connected
        // while this screen is in front.
        EasyBLE.getInstance().releaseConnection(SPUtil.getString("bleMac"))
    }
    override fun onDestroy() {
        super.onDestroy()
        red_ble_info_liv.pauseAnimation()
        // Unregistering stops EasyBLE callbacks to this destroyed activity, and all connections
        // are released.
        EasyBLE.getInstance().unregisterObserver(this)
        EasyBLE.getInstance().releaseAllConnections()
    }
    private  fun showGuide(){
        // The "mine" flag in SPUtilNO makes the guide appear once; it is saved right after show is
        // called.
        if(SPUtilNO.getBoolean("mine"))return

        val options = RectShape(20F,20F,10F)
        Log.d("cxx", (add_device_layout.visibility == View.GONE).toString())
        Lighter.with(this)
            .setBackgroundColor(0xb3000000.toInt())
            .addHighlight(
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.mine_setting_layout)
                    .setTipLayoutId(R.layout.guide_mine_setting_layout)
                    .setLighterShape(options)
                    .setTipViewRelativeOffset(MarginOffset(-DisplayUtil.dip2px(this, 30F), 0, 0, 0))
                    .setTipViewRelativeDirection(2)
                    .build())
            .addHighlight(
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.instructions_for_use_layout)
                    .setTipLayoutId(R.layout.guide_instructions_use_layout)
                    .setLighterShape(options)
                    .setTipViewRelativeDirection(2)
                    .build()).show()
        SPUtilNO.saveValue("mine",true)
    }

    /**
     * ble device
     */
    internal   var  swDevicesList: ArrayList<SWDevice> = ArrayList()

    /**
     * ble  bin  file path
     */
    internal   var binPath: String = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Creates the single SWDevice used for the firmware update. Once the GATT connect started by
     * the update click succeeds, it asks for the image version and type. The version and progress
     * callbacks are passed this activity.
     */
    private fun initBleUpdate() {
        SWDevice(this, 0).apply {
            setDeviceListener(com.fenrarex.xrush.toothbrush.dsl.DeviceListener(
                onConnected = { _, _ -> getImageVerAndType() },
                onGetImageVerAndType = BleImageVersionCallback(this@MineActivity),
                onGetOADProgress = BleUpdateProgressCallback(this@MineActivity)
            ))
            setOADInterval(1)
            setOADSleep(1)
            // Stored so the update click can reach it as swDevicesList[0].
            swDevicesList.add(this)
        }

    }

}
