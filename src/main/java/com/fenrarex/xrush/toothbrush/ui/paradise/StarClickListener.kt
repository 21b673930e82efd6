/*
 * Handles taps from the star adapter. Tapping a star opens either a web page or a details dialog,
 * depending on its lock flag. Tapping unlock sends a request through the activity's view model and
 * reports any failure.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.widget.Toast
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.WebActivity
import com.fenrarex.xrush.toothbrush.adapter.StartAdapter
import com.fenrarex.xrush.toothbrush.bean.StarInfo
import com.fenrarex.xrush.toothbrush.ui.dialog.FailureDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.StarDetailsDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.jetbrains.anko.startActivity

class StarClickListener(
    private val activity: TreeOfWisdomActivity
) : StartAdapter.OnClick {
    override fun onStarClick(item: StarInfo) {
        // When isLock is true, the detail URL, unlock count, star id and a hide flag of true go to
        // WebActivity as extras; otherwise the star itself goes to a details dialog.
        if (item.isLock) {
            activity.startActivity<WebActivity>(
                "starUrl" to item.starDetailUrl,
                "animalId" to item.animalUnlockNums,
                "hide" to true,
                "startId" to item.starId
            )
        } else {
            StarDetailsDialog.newInstance(item)
                .show(activity.supportFragmentManager, "StarDetailsDialog")
        }
    }

    override fun onUnlockClick(item: StarInfo) {
        activity.mViewModel.unlockItems(SPUtil.getString("userID"), 3, item.starId, {
            // Codes 100 and 101 show the returned message in a dialog; any other code gets a
            // generic toast plus a stack trace.
            when (it.code) {
                100, 101 -> {
                    FailureDialog.newInstance(activity.getString(R.string.sure), null, it.msg)
                        .show(activity.supportFragmentManager, "FailureDialog")
                }
                else -> {
                    Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_SHORT).show()
                    it.printStackTrace()
                }
            }
        })
    }
}
