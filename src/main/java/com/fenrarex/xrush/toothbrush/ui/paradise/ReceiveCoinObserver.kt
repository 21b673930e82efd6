/*
 * Reacts to Surplusfood results. When feed_status is true, it shows the animated coin dialog with
 * increasedGoldCoins; confirming that dialog reloads pet info for the saved userID and then calls
 * showGuide.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.bean.Surplusfood
import com.fenrarex.xrush.toothbrush.ui.dialog.ReceiveCoinDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.ReceiveCoinWithAnimationDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

class ReceiveCoinObserver(val activity: ParadiseActivity) : Observer<Surplusfood> {
    override fun onChanged(t: Surplusfood) {
        if (t.feed_status) {
            ReceiveCoinWithAnimationDialog.newInstance(t.increasedGoldCoins).setCallBack(object :
                ReceiveCoinDialog.OnBtnClick {
                override fun onConfirmClick() {
                    activity.mViewModel.petInfo(SPUtil.getString("userID"))
                    activity.showGuide()
                }


            }).show(activity.supportFragmentManager, "ReceiveCoinDialog")
        }
        // Event 7 is set on every emission, including those where feed_status is false and no
        // dialog appears.
        activity.setEvent(7)


    }
}
