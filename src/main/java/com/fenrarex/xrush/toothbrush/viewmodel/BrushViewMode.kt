/*
 * Wraps repository requests for check-ins, brush scores, tooth info, item unlocks and guide
 * status, and posts each result into its own LiveData for observers. Each public method gives
 * launchOnlyResult from BaseViewModel a request lambda and a lambda that stores the result.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.BrushScore
import com.fenrarex.xrush.toothbrush.bean.CheckInEntity
import com.fenrarex.xrush.toothbrush.bean.UnlockItemEntity
import com.fenrarex.xrush.toothbrush.bean.UploadScore
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.network.InjectorUtil

class BrushViewMode : BaseViewModel() {

    /**
     * Resolved lazily, so InjectorUtil is only consulted when the first request runs.
     */
    private val repository by lazy { InjectorUtil.getRepository() }
    val mToothInfo = MutableLiveData<UploadScore>()
    val mPunch = MutableLiveData<CheckInEntity>()
    val mBrushScore = MutableLiveData<BrushScore>()
    /**
     * These two are var, so replacing the instance leaves observers of the old one without later
     * results.
     */
    var mUnlockItem = MutableLiveData<UnlockItemEntity>()
    var mUpdateGuideStatus = MutableLiveData<String>()

    //打卡
    fun punchByCoin(userId: String, goldCoinValue: Int = 0, increasedGoldCoins: Int = 0) {
        launchOnlyResult(
            { repository.punchByCoin(userId) },
            {
                // Both coin fields come from the caller, not the response, and overwrite it before
                // posting; omitted arguments become 0.
                it.goldCoinValue = goldCoinValue
                it.increasedGoldCoins = increasedGoldCoins
                mPunch.value = it
            }
        )
    }

    fun getBrushScore(data: String) {
        launchOnlyResult(
            { repository.getBrushScore(data) },
            { mBrushScore.value = it },
            true
        )
    }


    fun toothInfoByCoin(map: Map<String, Any>) {
        launchOnlyResult(
            { repository.toothInfoByCoin(map) },
            { mToothInfo.value = it }
        )
    }

    /**
     * The caller's error lambda is passed through as the fourth argument.
     */
    fun unlockItems(userId: String, itemsType: Int, itemsId: Int, error: (RequestException) -> Unit) {
        launchOnlyResult(
            { repository.unlockItems(userId, itemsType, itemsId) },
            { mUnlockItem.value = it },
            false,
            error
        )
    }

    fun updateGuideStatus(userId: String, guideList: Int) {
        launchOnlyResult(
            { repository.updateGuideStatus(userId, guideList) },
            { mUpdateGuideStatus.value = it }
        )
    }

}
