/*
 * Handles the task step of the guide mask. A tap on the highlighted zone shows TaskDialogForGuide,
 * and taps elsewhere on the mask do nothing.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import com.fenrarex.xrush.toothbrush.ui.dialog.NoLeakDialogFragment
import com.fenrarex.xrush.toothbrush.ui.dialog.TaskDialogForGuide
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView

class TaskGuideClickListener(val activity: ParadiseActivity) : GuideMaskView.GuideMaskViewClick {

    override fun onHighLightClick() {
        TaskDialogForGuide.newInstance()
            .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                override fun callback(what: Int, data: Any?) {
                    // Whatever what and data the dialog passes, this reports guide status 4 for
                    // the saved userID. It then stores Guide_Step 400 locally before showGuide
                    // reads the next step.
                    activity.mViewModel.updateGuideStatus(SPUtil.getString("userID"), 4)
                    SPUtil.saveValue("Guide_Step", 400)
                    activity.showGuide()
                }
            })
            .show(activity.supportFragmentManager, "TaskDialogForGuide")

    }

    override fun onMaskZoneClick() {
    }

}
