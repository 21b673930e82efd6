/*
 * Holds the screen's remote data as five LiveData fields, one per request. Each public method
 * passes a repository call to launchOnlyResult along with a callback, and that callback stores the
 * result in the matching field for observers. Only getGoldCoins passes a dialog flag through, and
 * it defaults to false.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.AnswerEntity
import com.fenrarex.xrush.toothbrush.bean.ChangeTaskStatusEntity
import com.fenrarex.xrush.toothbrush.bean.GetCoinEntity
import com.fenrarex.xrush.toothbrush.bean.ShareBgEntity
import com.fenrarex.xrush.toothbrush.bean.TaskEntity
import com.fenrarex.xrush.toothbrush.network.InjectorUtil
import com.fenrarex.xrush.toothbrush.repository.Repository

class AnswerViewMode: BaseViewModel() {
    /**
     * Lazy, so the repository is fetched from InjectorUtil only on the first request, not when the
     * view model is built.
     */
    private val repository: Repository by lazy {
        InjectorUtil.getRepository()
    }

    val mAnswer = MutableLiveData<AnswerEntity>()
    val mGetCoin = MutableLiveData<GetCoinEntity>()
    var mChangeTaskStatus = MutableLiveData<ChangeTaskStatusEntity>()
    var mTaskItem = MutableLiveData<TaskEntity>()
    var mShareBg = MutableLiveData<ShareBgEntity>()

    /**
     * 改变任务状态
     */
    fun changeTaskStatus(userId:String, id:Int) {
        // The callback assigns LiveData.value, which must run on the main thread, so
        // launchOnlyResult has to invoke it there.
        launchOnlyResult({ repository.changeTaskStatus(userId, id) }, {
            mChangeTaskStatus.value = it
        })
    }

    /**
     * 金币奖励
     */
    fun getGoldCoins(userId:String, kind: Int, answerStatus: Boolean, isShowDialog: Boolean = false) {
        // isShowDialog is passed straight to launchOnlyResult; the other requests use
        // launchOnlyResult's own default for that parameter.
        launchOnlyResult({ repository.getGoldCoins(userId, kind, answerStatus) }, { mGetCoin.value = it }, isShowDialog)
    }

    /**
     * 单词信息
     */
    fun answer(userId: String) {
        launchOnlyResult({ repository.getWord(userId) }, { mAnswer.value = it })
    }

    /**
     * 任务列表
     */
    fun taskItems(userId: String) {
        launchOnlyResult({ repository.taskItmes(userId) }, { mTaskItem.value = it })
    }

    /**
     * 分享背景
     */
    fun shareBg() {
        launchOnlyResult({repository.shareBg()}, {mShareBg.value = it})
    }

}
