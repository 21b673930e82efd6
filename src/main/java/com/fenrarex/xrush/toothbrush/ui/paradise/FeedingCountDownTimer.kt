/*
 * Counts down the remaining feeding time, writing it into the activity's feeding_time text on each
 * tick. It sets the activity's isRunning flag while ticking, which the entity observer checks
 * before starting a new timer. On finish it clears that flag and asks the view model to reload the
 * pet info for the stored userID.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.ParadiseEntity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

class FeedingCountDownTimer(
    private val mActivity: ParadiseActivity,
    private val petData: ParadiseEntity,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        mActivity.isRunning = false
        mActivity.countDownTimer.cancel()
        mActivity.mViewModel.petInfo(SPUtil.getString("userID"))
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        mActivity.isRunning = true
        // Whole minutes are floored, then shown plus one, so 90,000 ms reads 2 minutes. At exactly
        // 59 floored minutes (3,540,000 to 3,599,999 ms) it reads 1 hour instead of 60 minutes.
        val minutes = (millisUntilFinished / 60000).toInt()
        mActivity.findViewById<TextView>(R.id.feeding_time).text = if (minutes == 59) {
            "1" + mActivity.getString(R.string.hours)
        } else {
            "${minutes + 1}" + mActivity.getString(R.string.minutes)
        }
    }
}
