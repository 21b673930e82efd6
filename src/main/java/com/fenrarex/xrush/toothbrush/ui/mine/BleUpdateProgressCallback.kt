package com.fenrarex.xrush.toothbrush.ui.mine

import android.bluetooth.BluetoothDevice
import android.util.Log
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.widget.CircularArcProgressView
import kotlin.jvm.internal.Ref

internal class BleUpdateProgressCallback(
    private val activity: MineActivity,
    private val updated: Ref.BooleanRef
) : Function3<Int, Float, BluetoothDevice?, Unit> {
    override fun invoke(code: Int, value: Float, device: BluetoothDevice?) {

        val result = (value * 100).toInt()

        Log.d("cxx", "+++      ${result}")

        activity.runOnUiThread {
            activity.updateBleDialog?.findViewById<CircularArcProgressView>(R.id.upload_ble_pr)?.setPercent(value)
            updated.element = false
        }

        if (result == 100) {
            activity.updateBleDialog?.dismiss()
            activity.changeUiAndConnectBle()
        }
    }
}
