/*
 * Shows a mask guide pointing at the story button, with its description to the left. Tapping the
 * highlight saves guide step 100, clicks the real button and starts the activity's next guide.
 * Mask taps are ignored.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.widget.ImageView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.ui.dialog.GuideMaskDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView

internal class StoryButtonGuideRunnable(
    private val activity: TreeOfWisdomActivity
) : Runnable {
    override fun run() {
        val story = activity.findViewById<ImageView>(R.id.story_btn)
        val guideDialog = GuideMaskDialog.newInstance(
            story, GuideMaskDialog.LEFT,
            activity.getString(R.string.guide_wisdom_story_btn_des)
        )
        guideDialog.setClickCallback(object : GuideMaskView.GuideMaskViewClick {
            override fun onHighLightClick() {
                // The step is saved first, so it is already stored by the time showGuide is
                // called.
                SPUtil.saveValue("Guide_Step_For_Wisdom", 100)
                activity.findViewById<ImageView>(R.id.story_btn).performClick()
                //触发引导
                activity.showGuide()
            }

            override fun onMaskZoneClick() {
            }
        })
        guideDialog.show(activity.supportFragmentManager, "wisdom_story_btn")
    }
}
