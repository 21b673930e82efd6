/*
 * Implements a four-argument callback that, on its first call, downloads a firmware image and
 * hands it to the first entry of the activity's swDevicesList for an OAD update. The image type
 * chooses which URL in activity.binUrl is fetched. The file is saved as "bin" under binPath and
 * passed to activity.loadFile. If the device is still connected, the callback then calls
 * startOADMode and startOAD with activity.imageInfo. A started flag keeps repeated calls from
 * launching parallel downloads, and only a failed download clears it.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.bluetooth.BluetoothDevice
import android.util.Log
import android.widget.Toast
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.fenrarex.xrush.toothbrush.R

internal class BleImageVersionCallback(
    private val activity: MineActivity
) : Function4<Int, Int, Char, BluetoothDevice?, Unit> {
    /**
     * Set before the download begins and never cleared on success, so after a successful download
     * every later call on this instance does nothing.
     */
    private var started = false

    override fun invoke(code: Int, version: Int, imgType: Char, device: BluetoothDevice?) {
        Log.d("cxx", "onGetImageVerAndType  ${imgType}")
        // image type 'A' picks the second URL of the comma-separated list
        val index = if (imgType == 'A') 1 else 0

        // For example, with binUrl "u0,u1", type 'A' downloads "u1" and any other type downloads
        // "u0".
        if (!started) {
            started = true
            PRDownloader.download(
                activity.binUrl.split(",")[index],
                activity.binPath,
                "bin"
            )
                .build()
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // The file is loaded before the connection check, so it is read even when
                        // the update is then abandoned with the "unlinked" toast.
                        activity.loadFile(activity.binPath + "/bin")
                        if (!activity.swDevicesList[0].isConnected) {
                            Toast.makeText(
                                activity,
                                R.string.unlinked,
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // OAD mode is entered first, then the transfer starts from
                        // activity.imageInfo.
                        activity.swDevicesList[0].startOADMode()
                        activity.swDevicesList[0].startOAD(activity.imageInfo)
                    }

                    override fun onError(error: Error?) {
                        // Clearing the flag lets the next callback retry the download, and the
                        // progress dialog is closed.
                        started = false
                        Toast.makeText(
                            activity,
                            R.string.download_failed_try_again,
                            Toast.LENGTH_SHORT
                        ).show()
                        activity.updateBleDialog?.dismiss()
                    }
                })
        }
    }
}
