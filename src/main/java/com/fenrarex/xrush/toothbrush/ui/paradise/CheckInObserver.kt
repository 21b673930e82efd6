/*
 * Observes check-in results and fills the check-in success screen of BrushTeethActivity. It hides
 * the loading view and sets the optional star background. It writes the counts with "d" and "s"
 * suffixes, then updates the coin label. When coins were earned, the label first shows the old
 * balance and a reward dialog opens; only its confirm callback writes the new total and calls
 * handlePunchInfo. Without earned coins, both happen at once, so handlePunchInfo always follows
 * the final coin update.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.CheckInEntity
import com.fenrarex.xrush.toothbrush.ui.dialog.ReceiveCoinDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.ReceiveCoinWithAnimationDialog
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView

class CheckInObserver(private val brushActivity: BrushTeethActivity) :
        Observer<CheckInEntity> {
    override fun onChanged(entity: CheckInEntity) {
        brushActivity.findViewById<LinearLayout>(R.id.load).visibility = View.GONE
        //换背景图
        entity.star?.let {
            Glide.with(brushActivity).load(it.star_background_url)
                    .into(brushActivity.findViewById<ImageView>(R.id.check_in_bg))
        }
        brushActivity.findViewById<ConstraintLayout>(
                        R.id.check_in_success_layout
        )
                .visibility = View.VISIBLE
        brushActivity.findViewById<StrokeTextView>(R.id.check_in_count).text =
                "${entity.toothCounts}d"
        brushActivity.findViewById<StrokeTextView>(R.id.brush_time).text =
                "${entity.toothTimeSum}s"
        brushActivity.findViewById<StrokeTextView>(R.id.brush_score_tv).text =
                entity.d
        // Only a tag equal to 1 hides the punch score layout; any other tag, null included, leaves
        // its visibility unchanged.
        when (brushActivity.findViewById<TextView>(R.id.start_brush).tag) {
            1 -> {
                brushActivity.findViewById<FrameLayout>(R.id.brush_punch_score_layout).visibility =
                        View.GONE
            }
        }
        if (entity.increasedGoldCoins != 0) {
            // The label shows the balance before the reward, for example goldCoinValue 120 with
            // increasedGoldCoins 20 shows 100.
            brushActivity.findViewById<TextView>(R.id.coin_value_tv).text =
                    (entity.goldCoinValue - entity.increasedGoldCoins).toString()
            // The earned amount goes to the dialog, and the rest of the flow waits for its confirm
            // click.
            ReceiveCoinWithAnimationDialog.newInstance(entity.increasedGoldCoins)
                    .setCallBack(
                            object :
                                    ReceiveCoinDialog.OnBtnClick {
                                override fun onConfirmClick() {
                                    brushActivity.findViewById<TextView>(
                                                    R.id.coin_value_tv
                                    )
                                            .text = entity.goldCoinValue.toString()
                                    // This is reached only through onConfirmClick, so the punch
                                    // info is handled after the new total is displayed.
                                    brushActivity.handlePunchInfo(entity)
                                }
                            }
                    )
                    .show(brushActivity.supportFragmentManager, "ReceiveCoinDialog")
        } else {
            brushActivity.findViewById<TextView>(R.id.coin_value_tv).text =
                    entity.goldCoinValue.toString()
            brushActivity.handlePunchInfo(entity)
        }
    }
}
