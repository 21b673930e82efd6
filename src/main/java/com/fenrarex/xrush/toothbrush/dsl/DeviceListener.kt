/*
 * Adapts the external swdevice listener interface to optional Kotlin lambdas passed to the
 * constructor, so a caller wires up only the events it needs. Five events are forwarded with their
 * arguments unchanged: image version and type, value, connected, disconnected and OAD progress. A
 * null lambda turns its event into a no-op through the safe call. The other callbacks, including
 * battery, RSSI and device name, have empty bodies and drop their data.
 */
package com.fenrarex.xrush.toothbrush.dsl

import android.bluetooth.BluetoothDevice

class DeviceListener(
    private val onGetImageVerAndType: ((Int, Int, Char, BluetoothDevice?) -> Unit)? = null,
    private val onGetValue: ((Int, Int, BluetoothDevice?) -> Unit)? = null,
    private val onConnected: ((Int, BluetoothDevice?) -> Unit)? = null,
    private val onDisconnected: ((Int, BluetoothDevice?) -> Unit)? = null,
    private val onGetOADProgress: ((Int, Float, BluetoothDevice?) -> Unit)? = null,
) : com.comime.swdevice.DeviceListener {
    /**
     * onConn does nothing here; the onConnected lambda is invoked only from onConnected below.
     */
    override fun onConn(code: Int, device: BluetoothDevice?) {
    }

    /**
     * The override and the constructor property share a name, and the safe call reads the nullable
     * lambda property, not this method.
     */
    override fun onGetValue(code: Int, value: Int, device: BluetoothDevice?) {
        onGetValue?.invoke(code, value, device)
    }

    override fun onSendSuccess(code: Int, value: Int, device: BluetoothDevice?) {
    }

    override fun onGetKeyValue(code: Int, value: ByteArray?, device: BluetoothDevice?) {
    }

    override fun onKeyValueSendSuccess(code: Int, device: BluetoothDevice?) {
    }

    override fun onGetImageVerAndType(
        code: Int,
        version: Int,
        type: Char,
        device: BluetoothDevice?
    ) {
        onGetImageVerAndType?.invoke(code, version, type, device)
    }

    override fun onGetOADProgress(code: Int, progress: Float, device: BluetoothDevice?) {
        onGetOADProgress?.invoke(code, progress, device)
    }

    override fun onGetBattery(battery: Int, code: Int, device: BluetoothDevice?) {
    }

    override fun onGetRssi(code: Int, value: Int, device: BluetoothDevice?) {
    }

    override fun onGetDeviceName(code: Int, name: String?, device: BluetoothDevice?) {
    }

    override fun onConnected(code: Int, device: BluetoothDevice?) {
        onConnected?.invoke(code,device)
    }

    override fun onDisconnected(code: Int, device: BluetoothDevice?) {
        onDisconnected?.invoke(code,device)
    }
}
