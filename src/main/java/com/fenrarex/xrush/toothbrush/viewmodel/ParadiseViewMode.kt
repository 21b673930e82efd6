/*
 * Connects a screen to the Repository for pet, food, outfit, rank, box, share, check-list, upgrade
 * and task data. Each public method starts one repository request through launchOnlyResult, and on
 * success puts the result into one MutableLiveData field that the UI observes. The methods keep no
 * state of their own beyond those fields, so they can be called in any order and any number of
 * times. Each new result replaces the previous value of its field. The fields are set through
 * .value, which LiveData permits only on the main thread, so launchOnlyResult's success block has
 * to run there.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.Box
import com.fenrarex.xrush.toothbrush.bean.ChangeFoodStatus
import com.fenrarex.xrush.toothbrush.bean.ChcekGiftResultEntity
import com.fenrarex.xrush.toothbrush.bean.CheckListResult
import com.fenrarex.xrush.toothbrush.bean.DressUpEntity
import com.fenrarex.xrush.toothbrush.bean.FoodInfoEntity
import com.fenrarex.xrush.toothbrush.bean.Footprint
import com.fenrarex.xrush.toothbrush.bean.GzhCodeEntity
import com.fenrarex.xrush.toothbrush.bean.MedalEntity
import com.fenrarex.xrush.toothbrush.bean.ParadiseEntity
import com.fenrarex.xrush.toothbrush.bean.Rank
import com.fenrarex.xrush.toothbrush.bean.ReceiveFoodEntity
import com.fenrarex.xrush.toothbrush.bean.ShareBgEntity
import com.fenrarex.xrush.toothbrush.bean.ShareBrushDetail
import com.fenrarex.xrush.toothbrush.bean.StartEntity
import com.fenrarex.xrush.toothbrush.bean.Superpower
import com.fenrarex.xrush.toothbrush.bean.Surplusfood
import com.fenrarex.xrush.toothbrush.bean.TaskEntity
import com.fenrarex.xrush.toothbrush.bean.UnlockItemEntity
import com.fenrarex.xrush.toothbrush.bean.UpdateAppEntity
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.repository.Repository
import okhttp3.RequestBody

class ParadiseViewMode : BaseViewModel() {
    /**
     * Built through RepositoryInitializer on first access, so creating the view model does no
     * repository setup until the first request.
     */
    private val repository: Repository by lazy(RepositoryInitializer)
    val mPetInfo = MutableLiveData<ParadiseEntity>()
    val mPunchInfo = MutableLiveData<MedalEntity>()
    val mFoodStatus = MutableLiveData<ReceiveFoodEntity>()
    val mRank = MutableLiveData<Rank>()
    val mUploadLocaltion = MutableLiveData<String>()
    val mChangeSuit = MutableLiveData<String>()
    /**
     * Shared by releaseFood and feedFood, so an observer cannot tell which of the two calls
     * produced the latest value.
     */
    val mReleaseFood = MutableLiveData<Surplusfood>()
    val mFoodInfo = MutableLiveData<FoodInfoEntity>()
    val mAllSuit = MutableLiveData<DressUpEntity>()
    /**
     * Declared var, but observers attach to the LiveData instance itself, so assigning a new
     * instance would leave existing observers on the old one.
     */
    var mGetFoodStatus = MutableLiveData<ChangeFoodStatus>()
    val mStar = MutableLiveData<StartEntity>()
    val mGzhCode = MutableLiveData<GzhCodeEntity>()
    val mSuperpower = MutableLiveData<Superpower>()
    val mStory = MutableLiveData<List<Footprint>>()
    val mBox = MutableLiveData<Box>()
    val mGetBox = MutableLiveData<String>()
    var mShareBrushDetail = MutableLiveData<ShareBrushDetail>()
    var mShareBg = MutableLiveData<ShareBgEntity>()
    val mCheckListResult = MutableLiveData<CheckListResult>()
    val mSoftUpgrade = MutableLiveData<UpdateAppEntity>()
    var mCheckList = MutableLiveData<ChcekGiftResultEntity>()
    var mAddCustomEvent = MutableLiveData<String>()
    var mUpdateGuideStatus = MutableLiveData<String>()
    var mUnlockItem = MutableLiveData<UnlockItemEntity>()
    var mTaskItem = MutableLiveData<TaskEntity>()
    /**
     * The request body is passed on unchanged. The repository's String reply is published to
     * mAddCustomEvent.
     */
    fun addCustomEvent(body: RequestBody) {
        launchOnlyResult(
            {
                repository.addCustomEvent(body)
            }, {
                mAddCustomEvent.value = it
            }
        )
    }
    /**
     * guideList is forwarded as a plain Int. The reply string goes to mUpdateGuideStatus.
     */
    fun updateGuideStatus(userId: String, guideList: Int) {
        launchOnlyResult(
            {
                repository.updateGuideStatus(userId, guideList)
            }, {
                mUpdateGuideStatus.value = it
            }
        )
    }
    /**
     * Sends the caller's version string so the repository can answer with upgrade information in
     * mSoftUpgrade.
     */
    fun softUpgrade(userId: String, version: String) {
        launchOnlyResult(
            {
                repository.softUpgrade(userId, version)
            }, {
                mSoftUpgrade.value = it
            }
        )
    }

    fun star(userId: String) {
        launchOnlyResult(
            {
                repository.star(userId)
            }, {
                mStar.value = it
            }
        )
    }
    /**
     * Takes only the user id and fills mCheckList, whereas getCheckList below takes two more
     * values and fills mCheckListResult.
     */
    fun getCheckList2(userId: String) {
        launchOnlyResult(
            {
                repository.getCheckList2(
                    userId
                )
            }, {
                mCheckList.value = it
            }
        )
    }
    /**
     * checkList and checkValue are forwarded in that order. The result goes to mCheckListResult,
     * not mCheckList.
     */
    fun getCheckList(
        userId: String,
        checkList: Int,
        checkValue: Int,
    ) {
        launchOnlyResult(
            {
                repository.getCheckList(
                    userId,
                    checkList,
                    checkValue,
                )
            }, {
                mCheckListResult.value = it
            }
        )
    }

    /**
     * Takes no user id, unlike getBox, which needs both a user id and a box id.
     */
    fun box() {
        launchOnlyResult(
            {
                repository.getBoxInfo()
            }, {
                mBox.value = it
            }
        )
    }

    fun getBox(userId: String, boxId: Int) {
        launchOnlyResult(
            {
                repository.getBox(userId, boxId)
            }, {
                mGetBox.value = it
            }
        )
    }

    /**
     * Calls repository.shareBabyInfo, and the result is published to mShareBrushDetail.
     */
    fun shareBrushDetail(userId: String) {
        launchOnlyResult(
            {
                repository.shareBabyInfo(userId)
            }, {
                mShareBrushDetail.value = it
            }
        )
    }

    fun shareBg() {
        launchOnlyResult(
            {
                repository.shareBg()
            }, {
                mShareBg.value = it
            }
        )
    }

    /**
     * The result is a list of Footprint entries, which replaces the whole previous list in mStory.
     */
    fun story(userId: String) {
        launchOnlyResult(
            {
                repository.story(userId)
            }, {
                mStory.value = it
            }
        )
    }

    /**
     * id is nullable and is passed through as is, null included.
     */
    fun changePowers(userId: String, id: Int?) {
        launchOnlyResult(
            {
                repository.changePowers(userId, id)
            }, {
                mSuperpower.value = it
            }
        )
    }

    fun getCode(userId: String, code: Int) {
        launchOnlyResult(
            { repository.getCode(userId, code) },
            {
                mGzhCode.value = it
            }
        )
    }

    /**
     * Calls repository.getFoodStatus with the item id and task status. The result goes to
     * mGetFoodStatus, not to mFoodStatus.
     */
    fun changeFoodStatus(userId: String, id: Int, taskStatus: Int) {
        launchOnlyResult(
            { repository.getFoodStatus(userId, id, taskStatus) },
            {
                mGetFoodStatus.value = it
            }
        )
    }

    /**
     * Marked deprecated. feedFood takes the same arguments and publishes to the same mReleaseFood
     * field, so callers can switch without changing their observers.
     */
    @Deprecated(message = "\u5df2\u7ecf\u66f4\u6362\u4e3a\u65b0\u7684\u5582\u98df\u83b7\u53d6\u91d1\u5e01\u63a5\u53e3")
    fun releaseFood(userId: String, feedTime: String) {
        launchOnlyResult(
            { repository.releaseFood(userId, feedTime) },
            {
                mReleaseFood.value = it
            }
        )
    }
    fun feedFood(userId: String, feedTime: String) {
        launchOnlyResult(
            { repository.feedFood(userId, feedTime) },
            {
                mReleaseFood.value = it
            }
        )
    }
    /**
     * kind and answerStatus are forwarded unchanged to repository.foodInfo.
     */
    fun foodInfo(userId: String, kind: Int,answerStatus:Boolean) {
        launchOnlyResult(
            { repository.foodInfo(userId, kind,answerStatus) },
            {
                mFoodInfo.value = it
            }
        )
    }

    /**
     * This is the only call that passes true as launchOnlyResult's third argument. The other calls
     * leave it at its default, except unlockItems, which passes false.
     */
    fun rankByCoin(userId: String, pageNum: Int, pageSize: Int) {
        launchOnlyResult(
            { repository.rankByCoin(userId, pageNum, pageSize) },
            {
                mRank.value = it
            },
            true
        )
    }

    /**
     * The paging values are forwarded unchanged. Each page replaces the previous value in
     * mFoodStatus instead of being appended to it.
     */
    fun foodStatus(userId: String, pageNum: Int, pageSize: Int) {
        launchOnlyResult(
            { repository.foodStatus(userId, pageNum, pageSize) },
            {
                mFoodStatus.value = it
            }
        )
    }

    fun changeSuit(userId: String, suitId: Int) {
        launchOnlyResult(
            { repository.changeSuit(userId, suitId) },
            {
                mChangeSuit.value = it
            }
        )
    }

    fun punchInfo(userId: String) {
        launchOnlyResult(
            { repository.punchInfo(userId) },
            {
                mPunchInfo.value = it
            }
        )
    }

    /**
     * The whole map is sent as the request, so its keys must be ones the repository call expects.
     */
    fun uploadLocation(map: Map<String, Any>) {
        launchOnlyResult(
            { repository.uploadLocation(map) },
            {
                mUploadLocaltion.value = it
            }
        )
    }

    fun petInfo(userId: String) {
        launchOnlyResult(
            { repository.petInfo(userId) },
            {
                mPetInfo.value = it
            }
        )
    }
    /**
     * The paging values are forwarded unchanged. Each loaded page replaces the previous value in
     * mAllSuit.
     */
    fun allSuit(
        userId: String,
        pageNum: Int,
        pageSize: Int
    ){
        launchOnlyResult(
            {
                repository.allSuit(userId,pageNum, pageSize)
            },{
                mAllSuit.value = it
            }
        )
    }

    /**
     * This is the only method that takes an error callback. It is passed to launchOnlyResult as
     * the fourth argument, together with an explicit false for the third argument.
     */
    fun unlockItems(
        userId: String,
        itemsType: Int,
        itemsId: Int,
        error: (error: RequestException) -> Unit
    ) {
        launchOnlyResult({
            repository.unlockItems(userId, itemsType, itemsId)
        }, {
            mUnlockItem.value = it
        }, false, error)
    }

    /**
     * Uses the default launchOnlyResult arguments and publishes the task list to mTaskItem.
     */
    fun taskItems(userId: String) {
        launchOnlyResult({
            repository.taskItmes(userId)
        }, {
            mTaskItem.value = it
        }, )
    }
}
