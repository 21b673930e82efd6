/*
 * Sends user-account requests (tooth data, binding, personal data, upgrade checks, feedback,
 * profile edits and custom events) and exposes their results to the UI through LiveData. Each
 * public method passes a repository call and a success callback to launchOnlyResult. The callback
 * writes the result into the LiveData field paired with that method, so a screen observes the
 * field before calling the method. Only results handed to the success callback reach observers,
 * and any other outcome is left to launchOnlyResult.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.EditBabyEntity
import com.fenrarex.xrush.toothbrush.bean.PerToothEntity
import com.fenrarex.xrush.toothbrush.bean.PersonalEntity
import com.fenrarex.xrush.toothbrush.bean.UpdateEntity
import com.fenrarex.xrush.toothbrush.network.InjectorUtil
import com.fenrarex.xrush.toothbrush.repository.Repository
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MineViewMode : BaseViewModel() {

    /**
     * Built on first access, which happens inside the first request block that runs, and then
     * shared by every later request; the default lazy is synchronized, so concurrent first calls
     * get one instance.
     */
    private val repository: Repository by lazy {
        InjectorUtil.getRepository()
    }

    val mTooth = MutableLiveData<PerToothEntity>()
    val mFeedback = MutableLiveData<String>()
    val mPersonalData = MutableLiveData<PersonalEntity>()
    val mPersonal = MutableLiveData<List<EditBabyEntity>>()
    val mUpgrade = MutableLiveData<UpdateEntity>()

    val mBind = MutableLiveData<String>()


    /**
     * Declared var, unlike the other fields, so assigning a new LiveData here leaves observers on
     * the old instance with no further updates.
     */
    var mAddCustomEvent = MutableLiveData<String>()

    fun addCustomEvent(body: RequestBody) {
        launchOnlyResult(
            block = {
                repository.addCustomEvent(body)
            },
            success = {
                mAddCustomEvent.value = it
            }
        )
    }

    fun tooth(userId: String) {
        launchOnlyResult(
            block = {
                repository.tooth(userId)
            },
            success = {
                mTooth.value = it
            })
    }

    fun bind(userId: String, version: String, firmwareVersion: String, firmKind: Int) {
        launchOnlyResult(
            block = {
                repository.bind(userId, version, firmwareVersion, firmKind)
            },
            success = {
                mBind.value = it
            }
        )
    }

    fun personalData(userId: String) {
        launchOnlyResult(
            block = {
                repository.personalData(userId)
            },
            success = {
                mPersonalData.value = it
            }
        )
    }

    fun Upgrade(userId: String, version: String, kind: Int) {
        launchOnlyResult(
            block = {
                repository.Upgrade(userId, version, kind)
            },
            success = {
                mUpgrade.value = it
            }
        )
    }

    /**
     * Form fields and any number of file parts are forwarded as given; an empty list passes
     * through unchanged.
     */
    fun feedback(
        map: Map<String, Any?>,
        file: List<MultipartBody.Part>
    ) {
        launchOnlyResult(
            block = {
                repository.feedback(map, file)
            },
            success = {
                mFeedback.value = it
            }
        )
    }

    fun personal(
        map: Map<String, Any?>,
        file: MultipartBody.Part
    ) {
        launchOnlyResult(
            block = {
                repository.personal(map, file)
            },
            success = {
                mPersonal.value = it
            })
    }

}
