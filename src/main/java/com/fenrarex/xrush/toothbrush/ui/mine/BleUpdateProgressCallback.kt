/*
 * Receives update progress as a fraction from 0 to 1 and draws it in the dialog's circular
 * progress view on the UI thread. At 100 percent it closes the dialog and hands control back to
 * the activity to reconnect.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.bluetooth.BluetoothDevice
import android.util.Log
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.widget.CircularArcProgressView

internal class BleUpdateProgressCallback(
    private val activity: MineActivity
) : Function3<Int, Float, BluetoothDevice?, Unit> {
    private var updated = false

    override fun invoke(code: Int, value: Float, device: BluetoothDevice?) {

        // Truncates rather than rounds, so 0.999 gives 99 and only a value of 1.0 or more reaches
        // 100.
        val result = (value * 100).toInt()

        Log.d("cxx", "+++      ${result}")

        activity.runOnUiThread {
            // The view receives the raw fraction, not the integer percent.
            activity.updateBleDialog?.findViewById<CircularArcProgressView>(R.id.upload_ble_pr)?.setPercent(value)
            updated = false
        }

        // This check runs on the calling thread, outside runOnUiThread.
        if (result == 100) {
            activity.updateBleDialog?.dismiss()
            activity.changeUiAndConnectBle()
        }
    }
}
