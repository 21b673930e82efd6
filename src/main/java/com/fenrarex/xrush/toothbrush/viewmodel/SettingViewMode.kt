/*
 * Runs three independent userId-based requests (upgrade check, personal data and account
 * unregistration), each through launchOnlyResult, which pairs a repository call with a callback
 * that stores the result in its own LiveData. They share only the repository and need no call
 * order, and a repeated call replaces the value observers last saw.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.PersonalEntity
import com.fenrarex.xrush.toothbrush.bean.UpdateAppEntity
import com.fenrarex.xrush.toothbrush.network.InjectorUtil

class SettingViewMode : BaseViewModel() {
    private val repository by lazy { InjectorUtil.getRepository() }

    val mSoftUpgrade = MutableLiveData<UpdateAppEntity>()
    val mPersonalData = MutableLiveData<PersonalEntity>()
    /**
     * Holds whatever String the unregister call returns, without parsing it.
     */
    val mUnregisterAccount = MutableLiveData<String>()

    /**
     * 软件升级
     */
    fun softUpgrade(userId: String, version: String){
        launchOnlyResult(
            {
                repository.softUpgrade(userId, version)
            },
            {
                mSoftUpgrade.value = it
            }
        )

    }

    /**
     * 个人中心
     */
    fun personalData(userId: String){
        launchOnlyResult(
            {
                repository.personalData(userId)
            },
            {
                mPersonalData.value = it
            }
        )

    }

    /**
     * 注销账号
     */
    fun unregisterAccount(userId: String){
        launchOnlyResult(
            {
                repository.unregisterAccount(userId)
            },
            {
                mUnregisterAccount.value = it
            }
        )

    }
}
