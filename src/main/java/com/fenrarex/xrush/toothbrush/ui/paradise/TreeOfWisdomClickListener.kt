/*
 * Handles taps on the tree-of-wisdom entry. At tap time it logs count event 104 and sets event 2,
 * and it plays the enhance.mp3 click sound.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import org.jetbrains.anko.startActivity

class TreeOfWisdomClickListener(val activity: ParadiseActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        MediaPlayerUtil.getInstance()
            ?.playMP3(activity, "enhance.mp3", object : MediaPlayerUtil.Completion {
                // Once the sound finishes, this opens TreeOfWisdomActivity and logs count event
                // 103, the same id MineClickListener sends.
                override fun completionListener() {
                    activity.startActivity<TreeOfWisdomActivity>()
                    JAnalyticsInterface.onEvent(
                        activity,
                        CountEvent("103")
                    )

                }

                override fun start() {
                }
            })
        JAnalyticsInterface.onEvent(
            activity,
            CountEvent("104")
        )
        activity.setEvent(2)
    }


}
