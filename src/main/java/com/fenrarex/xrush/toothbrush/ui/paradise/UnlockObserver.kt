/*
 * Observes unlock results on BrushTeethActivity. Every result posts true on the "refreshParadise"
 * bus channel and sets the coin label to goldTotal. Only when newStar is present does it play the
 * success toast and sound, update the guide status, and turn the sure button into an entry to the
 * star's page. It then shows the guide after 500 ms.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.WebActivity
import com.fenrarex.xrush.toothbrush.bean.UnlockItemEntity
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import org.jetbrains.anko.startActivity

class UnlockObserver(private val brushActivity: BrushTeethActivity) : Observer<UnlockItemEntity> {

    override fun onChanged(entity: UnlockItemEntity) {
        // This is posted before the newStar check, so the refresh happens even when no star was
        // unlocked.
        Bus.with<Boolean>("refreshParadise").post(true)
        brushActivity.findViewById<TextView>(R.id.coin_value_tv).text =
                entity.goldTotal.toString()
        entity.newStar?.let { starInfo ->
            Toast.makeText(brushActivity, R.string.success, Toast.LENGTH_SHORT).show()
            // The safe call skips the sound when getInstance returns null.
            MediaPlayerUtil.getInstance()?.playMP3(
                    brushActivity,
                    "unlock_success.mp3",
                    null
            )
            //更新引导
            brushActivity.mViewModel.updateGuideStatus(
                    SPUtil.getString("userID"),
                    6
            )
            brushActivity.findViewById<TextView>(R.id.sure_btn_des_tv)
                    .text = brushActivity.getText(
                    R.string.con_for_unlock_planet_element
            )
            brushActivity.findViewById<TextView>(R.id.sure).text =
                    brushActivity
                            .getText(R.string.enter_star)
            // This replaces any earlier click listener on the button, so it now opens WebActivity
            // instead of its previous action.
            brushActivity.findViewById<TextView>(R.id.sure)
                    .setOnClickListener {
                        // The extras keys, including "startId", must match what WebActivity reads.
                        brushActivity.startActivity<WebActivity>(
                                "starUrl" to starInfo.star_detail_url,
                                "animalId" to 1,
                                "startId" to starInfo.starId
                        )
                        brushActivity.finish()
                    }
            brushActivity.findViewById<TextView>(R.id.sure)
                    .postDelayed(object : Runnable {
                        override fun run() {
                            // The argument evaluates to 300, while the download listener passes 0.
                            brushActivity.showGuide(100 * 3)
                        }
                    }, 500)
        }
    }
}
