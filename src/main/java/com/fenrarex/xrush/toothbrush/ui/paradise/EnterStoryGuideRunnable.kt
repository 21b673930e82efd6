/*
 * Shows a mask guide over the enter_story text with its description above it. Tapping the
 * highlight saves guide step 200 and passes the tap on to the real view. Taps on the mask do
 * nothing.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.ui.dialog.GuideMaskDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView

internal class EnterStoryGuideRunnable(
    private val activity: TreeOfWisdomActivity
) : Runnable {
    override fun run() {
        val enterStory = activity.findViewById<TextView>(R.id.enter_story)
        val guideDialog = GuideMaskDialog.newInstance(
            enterStory, GuideMaskDialog.TOP,
            activity.getString(R.string.guide_wisdom_unlock_story_des)
        )
        guideDialog.setClickCallback(object : GuideMaskView.GuideMaskViewClick {
            override fun onHighLightClick() {
                // The step is stored before the click, so it is already saved when the view's own
                // click handler runs.
                SPUtil.saveValue("Guide_Step_For_Wisdom", 200)
                activity.findViewById<TextView>(R.id.enter_story).performClick()
            }

            override fun onMaskZoneClick() {
            }
        })
        guideDialog.show(activity.supportFragmentManager, "wisdom_unlock_story_btn")
    }
}
