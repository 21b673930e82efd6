/*
 * Handles taps on the brush-teeth entry. It first records event 9 on the activity, then plays the
 * enhance.mp3 click sound. Only when playback completes does it act: if Bluetooth is on, it opens
 * BrushTeethActivity and logs count event 101; if not, it shows a short toast asking the user to
 * turn Bluetooth on.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.Toast
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import cn.wandersnail.ble.EasyBLE
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import org.jetbrains.anko.startActivity

class BrushTeethClickListener(val activity: ParadiseActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // The event is recorded before the sound is requested, so it is still set when
        // getInstance() gives null and nothing else happens.
        activity.setEvent(9)

        MediaPlayerUtil.getInstance()
            ?.playMP3(activity, "enhance.mp3", object : MediaPlayerUtil.Completion {
                override fun completionListener() {


                    // Bluetooth is checked at completion time, not at tap time.
                    if (EasyBLE.getInstance().isBluetoothOn) {
                        activity.startActivity<BrushTeethActivity>()

                        JAnalyticsInterface.onEvent(
                            activity,
                            CountEvent("101")
                        )

                    } else {
                        Toast.makeText(
                            activity,
                            R.string.turn_on_bluetooth_service,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun start() {
                }
            })
    }


}
