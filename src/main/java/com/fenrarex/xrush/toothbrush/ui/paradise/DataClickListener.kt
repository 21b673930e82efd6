/*
 * Handles taps on the data entry. It plays the enhance.mp3 click sound, and from the completion
 * callback it opens DataActivity and logs count event 102.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import org.jetbrains.anko.startActivity

class DataClickListener(val activity: ParadiseActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        MediaPlayerUtil.getInstance()
            ?.playMP3(activity, "enhance.mp3", object : MediaPlayerUtil.Completion {
                override fun completionListener() {
                    activity.startActivity<DataActivity>()
                    JAnalyticsInterface.onEvent(
                        activity,
                        CountEvent("102")
                    )
                }

                override fun start() {

                }
            })
        // Event 3 is set after the sound is requested rather than before it, and it runs even when
        // getInstance() gives null.
        activity.setEvent(3)


    }


}
