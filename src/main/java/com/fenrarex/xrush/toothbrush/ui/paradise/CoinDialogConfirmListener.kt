/*
 * Confirming the received-coin dialog raises the displayed coins from the pre-reward amount to the
 * pet's full gold value, then calls showGuide.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import com.fenrarex.xrush.toothbrush.bean.ParadiseEntity
import com.fenrarex.xrush.toothbrush.ui.dialog.ReceiveCoinDialog

class CoinDialogConfirmListener (
    private val mActivity: ParadiseActivity,
    private val pet: ParadiseEntity
) : ReceiveCoinDialog.OnBtnClick{
    override fun onConfirmClick() {
        mActivity.setCoin(pet.goldValue)
        mActivity.showGuide()
    }
}
