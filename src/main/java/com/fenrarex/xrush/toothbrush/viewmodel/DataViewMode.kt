package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.DataInfoEntity
import com.fenrarex.xrush.toothbrush.network.InjectorUtil
import okhttp3.RequestBody

class DataViewMode : BaseViewModel() {

    private val repository by lazy { InjectorUtil.getRepository() }
    val mDataInfo = MutableLiveData<DataInfoEntity>()
    val mToothHasUsed = MutableLiveData<String>()

    fun toothDetail(userId: String) {
        // Results land in LiveData, so observers are updated on the main thread.
        launchOnlyResult({ repository.toothDetail(userId) }, { mDataInfo.value = it })
    }

    fun addCustomEvent(body: RequestBody) {
        // The result is ignored. Only the call matters.
        launchOnlyResult({ repository.addCustomEvent(body) }, {})
    }

    fun toothHasUsed(userId: String, days: Int) {
        // Observers of mToothHasUsed receive the server's reply string.
        launchOnlyResult({ repository.toothHasUsed(userId, days) }, { mToothHasUsed.value = it })
    }
}
