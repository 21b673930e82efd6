// Stands in for the Xrush toothbrush, a BLE device that can't be had here. Under Robolectric it advertises as
// [Toothbrush.name] to the app's scan (ShadowBluetoothLeScanner), accepts the app's GATT connection (ShadowBluetoothGatt)
// and offers what the real one does: the service 0000fff0 with fff3 (write), fff4 and fff5 (notify), and the device
// information 180a with 2a27 and 2a28 (read). It answers the command 0x09 on fff3 with its battery on fff5 as the text
// "0,0,<battery>" (the app reads the third value), and sends the brushing samples a run gives it on fff4, each as the
// text "x,y,z,a,b,c" (position, then motion). Like the device, it notifies only while the app has notifications on.
// install() also sets the phone up as a user's would be: Bluetooth on, location on, location permission granted.
package com.fenrarex.xrush.toothbrush.device

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import java.util.UUID

/**
 * One toothbrush: [firmware] is the text of 2a27 and [hardware] that of 2a28 (the app reads 2a27 as its firmware
 * version, "<name> <version>", and 2a28 as hardware name and version, "<name>v<version>"). [battery] in percent.
 */
class Toothbrush(
    val name: String = "Xrush-A1",
    val mac: String = "C8:FD:19:4A:00:01",
    var battery: Int = 80,
    val firmware: String = "FW 1.0.3",
    val hardware: String = "XR-A1v1.0",
    val rssi: Int = -60
) {
    /** The commands the app wrote on fff3, as hex ("09"). */
    val commands = mutableListOf<String>()
    private val main = Handler(Looper.getMainLooper())
    private val adapter get() = (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private var link: Link? = null

    /** Switches Bluetooth and location on, grants location, then advertises and accepts connections. Before the app scans. */
    fun install(): Toothbrush {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        adapter.enable()
        val device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        // the advertisement: flags, then the complete local name
        val record = byteArrayOf(2, 0x01, 0x06, (name.length + 1).toByte(), 0x09) + name.toByteArray()
        shadowOf(adapter.bluetoothLeScanner).addScanResult(
            ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos())
        )
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            link = Link(gatt)
            main.post { shadowOf(gatt).notifyConnection(mac) }
        }
        return this
    }

    /** Whether the app is connected. */
    val connected get() = link?.shadow?.let { it.isConnected && !it.isClosed } == true

    /** Whether the app has notifications of this characteristic ("fff4", "fff5") on. */
    fun notifies(characteristic: String) = link?.notifying?.contains(uuid(characteristic)) == true

    /** Sends brushing samples "x,y,z,a,b,c" on fff4, one notification each, while the app listens to fff4. */
    fun send(vararg samples: String) = samples.forEach { main.post { link?.notify(uuid("fff4"), it) } }

    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

    /** One GATT connection: fresh services, and the app's callback seen through the device. */
    private inner class Link(val gatt: BluetoothGatt) : BluetoothGattCallback() {
        val shadow: ShadowBluetoothGatt = shadowOf(gatt)
        val app: BluetoothGattCallback = shadow.gattCallback
        val notifying = HashSet<UUID>()
        val characteristics = HashMap<UUID, BluetoothGattCharacteristic>()
        var batteryAsked = false

        init {
            service("fff0", "fff3" to PROPERTY_WRITE, "fff4" to PROPERTY_NOTIFY, "fff5" to PROPERTY_NOTIFY)
            service("180a", "2a27" to PROPERTY_READ, "2a28" to PROPERTY_READ)
            characteristics[uuid("2a27")]!!.value = firmware.toByteArray()
            characteristics[uuid("2a28")]!!.value = hardware.toByteArray()
            shadow.setGattCallback(this)
        }

        private fun service(id: String, vararg chars: Pair<String, Int>) {
            val service = BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            for ((c, property) in chars) {
                val ch = BluetoothGattCharacteristic(uuid(c), property, if (property == PROPERTY_READ) PERMISSION_READ else PERMISSION_WRITE)
                if (property == PROPERTY_NOTIFY) {
                    ch.addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
                    shadow.allowCharacteristicNotification(ch)
                }
                service.addCharacteristic(ch)
                characteristics[ch.uuid] = ch
            }
            shadow.addDiscoverableService(service)
        }

        fun notify(characteristic: UUID, text: String) {
            if (link === this && connected && characteristic in notifying) {
                app.onCharacteristicChanged(gatt, characteristics[characteristic]!!, text.toByteArray())
            }
        }

        private fun answerBattery() {
            if (batteryAsked && uuid("fff5") in notifying) {
                batteryAsked = false
                main.post { notify(uuid("fff5"), "0,0,$battery") }
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val command = c.value.joinToString("") { "%02x".format(it) }
            app.onCharacteristicWrite(g, c, status)
            commands += command
            if (command == "09") {
                batteryAsked = true
                answerBattery()
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            val on = d.value?.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == false
            if (on) notifying += d.characteristic.uuid else notifying -= d.characteristic.uuid
            app.onDescriptorWrite(g, d, status)
            answerBattery()
        }

        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            app.onCharacteristicRead(g, c, value, status)

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)

        override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) = app.onReadRemoteRssi(g, rssi, status)
    }
}
