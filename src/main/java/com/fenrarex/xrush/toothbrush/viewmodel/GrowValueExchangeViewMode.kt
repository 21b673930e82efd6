package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.network.InjectorUtil

class GrowValueExchangeViewMode : BaseViewModel() {
    private val repository by lazy { InjectorUtil.getRepository() }

    val mSureExchange = MutableLiveData<String>()

    /**
     * 确认兑换
     */
    fun sureExchange(userId: String, circumId: Int) {
        // The exchange result is posted to mSureExchange.
        launchOnlyResult(
            {
                repository.sureExchange(userId, circumId)
            },
            {
                mSureExchange.value = it
            }
        )
    }
}
