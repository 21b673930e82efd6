/*
 * Handles the end of the brushing video download for BrushTeethActivity. On success it loads the
 * video from the activity's brushVideoPath, swaps the download layout for the background, and then
 * picks the next step from the stored "bleMac" value. On error it shows a toast and closes the
 * screen.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

class BrushVideoDownloadListener(private val brushActivity: BrushTeethActivity) :
        OnDownloadListener {
    override fun onDownloadComplete() {
        brushActivity.setBrushVideo(brushActivity.brushVideoPath, true)
        brushActivity.findViewById<FrameLayout>(R.id.video_download_layout).visibility = View
                .GONE
        brushActivity.findViewById<FrameLayout>(R.id.bg).visibility = View.VISIBLE
        // An empty stored value is the only test here; any non-empty value takes the
        // scan-and-connect branch.
        if (SPUtil.getString("bleMac").isEmpty()) { //蓝牙未绑定
            brushActivity.findViewById<FrameLayout>(R.id.bind_ble_layout).visibility =
                    View.VISIBLE
            // The guide is posted 500 ms later on the bind layout, so it runs after that layout
            // has been made visible.
            brushActivity.findViewById<FrameLayout>(R.id.bind_ble_layout)
                    .postDelayed(object : Runnable {
                override fun run() {
                    brushActivity.showGuide(0)
                }
            }, 500)
        } else {
            brushActivity.findViewById<FrameLayout>(R.id.scan_ble_layout).visibility =
                    View.VISIBLE
            brushActivity.connectBle()
        }
    }

    override fun onError(error: Error) {
        Toast.makeText(brushActivity, R.string.video_download_failed, Toast.LENGTH_SHORT).show()
        // No retry happens; any download error ends the activity.
        brushActivity.finish()
    }
}
