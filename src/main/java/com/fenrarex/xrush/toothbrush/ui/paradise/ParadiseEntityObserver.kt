/*
 * Applies each ParadiseEntity update to the paradise home screen. It sets the coin count, opens
 * the reward dialog on a not-yet-logged state, and stores guide, superpower and video settings in
 * SPUtil. It also updates the pet and food images and the quest red dot. When the pet is not fed,
 * it creates a FeedingCountDownTimer and shares it through the activity.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.ParadiseEntity
import com.fenrarex.xrush.toothbrush.ui.dialog.ReceiveCoinDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

//乐园首页
class ParadiseEntityObserver(private val mActivity: ParadiseActivity) : Observer<ParadiseEntity> {
    override fun onChanged(data: ParadiseEntity) {
        // With loginStatus false, the new gold is held back from the count until the dialog is
        // confirmed. For example, goldValue 120 and newGold 20 shows 100 first, then 120 after
        // confirm.
        if (!data.loginStatus) {
            mActivity.setCoin(data.goldValue - data.newGold)
            ReceiveCoinDialog.newInstance(data.newGold, data.newFood)
                .setCallBack(CoinDialogConfirmListener(mActivity, data))
                .show(mActivity.supportFragmentManager, "ReceiveCoinDialog")
        } else {
            mActivity.setCoin(data.goldValue)
        }
        // A status of 1 stores fixed step values (500, 500, 300) under the three guide keys. Other
        // values leave whatever is already saved.
        if (data.guideStatus==1) {
            SPUtil.saveValue("Guide_Step", 500)
        }
        if ( data.toothGuideStatus==1){//牙刷指导
            SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 500)
        }
        if (data.segmentumGuideStatus==1){
            SPUtil.saveValue("Guide_Step_For_Wisdom", 300)
        }
        if(data.superPower.isNotEmpty()){
            SPUtil.saveValue("superpowerUrl",data.superPower[0])
        }
        if (data.getGoldUnlock==0){
            mActivity.findViewById<ImageView>(R.id.quest_red_point_iv).visibility = View.GONE
        }else{
            mActivity.findViewById<ImageView>(R.id.quest_red_point_iv).visibility = View.VISIBLE
        }
        // feed_status selects the d1 pet image; otherwise the d3 image is shown.
        Glide.with(mActivity)
            .load(if (data.feed_status) data.suit_pet_d1 else data.suit_pet_d3)
            .into(mActivity.findViewById<ImageView>(R.id.dzl_lav))
        Glide.with(mActivity)
            .load(if (data.foodValue !=0) R.mipmap.have_food else R.mipmap.no_food)
            .into(mActivity.findViewById<ImageView>(R.id.feed_iv))
        if (data.feed_status) {
            mActivity.findViewById<TextView>(R.id.feeding_time).visibility = View.GONE
        } else {
            mActivity.findViewById<TextView>(R.id.feeding_time).visibility = View.VISIBLE
            // feed_time is in minutes, so 30 becomes 1,800,000 ms, ticking once per minute. The
            // new timer replaces the activity's reference, but it is started only while no tick
            // has set isRunning.
            mActivity.countDownTimer = FeedingCountDownTimer(
                mActivity,
                data,
                (data.feed_time * 60 * 1000L),
                60000
            )
            if (!mActivity.isRunning) {
                mActivity.countDownTimer.start()
            }
        }
        mActivity.findViewById<TextView>(R.id.feed_gram).text="${data.foodValue}g"
        // Only the first video entry is used: language 0 saves vedio_url, and any other value
        // saves vedio_en_url.
        if (data.currentVedio.isNotEmpty()) {
            SPUtil.saveValue(
                "videoUrl",
                if (data.currentVedio[0].vedio_lauguage == 0) data.currentVedio[0].vedio_url
                else data.currentVedio[0].vedio_en_url
            )
        }
    }
}
