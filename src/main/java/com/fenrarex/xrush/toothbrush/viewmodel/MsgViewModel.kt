/*
 * Requests msg content for one id and user from the lazily created repository and publishes the
 * returned list through mMsg for observers.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.msg
import com.fenrarex.xrush.toothbrush.network.InjectorUtil

class MsgViewModel: BaseViewModel() {
    private val repository by lazy { InjectorUtil.getRepository() }

    val mMsg = MutableLiveData<List<msg>>()

    fun getContent(id: Int, userId: String) {
        launchOnlyResult(
            {
                repository.getContent(id, userId)
            },
            {
                 // Setting value directly requires this callback to run on the main thread.
                 mMsg.value = it
            }
        )

    }
}
