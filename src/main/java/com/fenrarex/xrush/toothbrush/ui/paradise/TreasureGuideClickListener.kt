/*
 * Handles the treasure step of the guide mask. A tap on the highlighted zone shows
 * TreasureDialogForGuide, and taps elsewhere on the mask do nothing.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import com.fenrarex.xrush.toothbrush.ui.dialog.NoLeakDialogFragment
import com.fenrarex.xrush.toothbrush.ui.dialog.TreasureDialogForGuide
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView

class TreasureGuideClickListener(val activity: ParadiseActivity) : GuideMaskView.GuideMaskViewClick {

    override fun onHighLightClick() {
        TreasureDialogForGuide.newInstance()
            .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                override fun callback(what: Int, data: Any?) {
                    // Any callback from the dialog reports guide status 2 and stores Guide_Step
                    // 300, so the next showGuide call moves on from the treasure step.
                    activity.mViewModel.updateGuideStatus(SPUtil.getString("userID"), 2)
                    SPUtil.saveValue("Guide_Step", 300)
                    activity.showGuide()
                }
            })
            .show(activity.supportFragmentManager, "TreasureDialogForGuide")


    }

    override fun onMaskZoneClick() {
    }

}
