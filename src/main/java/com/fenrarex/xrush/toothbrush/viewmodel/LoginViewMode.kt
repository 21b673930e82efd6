/*
 * Turns login, registration, password, phone and baby-profile requests into LiveData updates for
 * observers. Each public method passes a repository call to launchOnlyResult from BaseViewModel as
 * the first lambda. The second lambda stores the returned value in the matching MutableLiveData
 * field. Callers get no return values; they observe these fields, which are the only state this
 * class shares with them.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.LoginEntity
import com.fenrarex.xrush.toothbrush.bean.PhoneCodeEntity
import com.fenrarex.xrush.toothbrush.bean.RegisterTypeEntity
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.repository.Repository
import okhttp3.MultipartBody

class LoginViewMode : BaseViewModel() {

    /**
     * RepositoryInitializer builds this on first access, not when the view model is constructed,
     * and Kotlin's default lazy mode synchronizes that first build.
     */
    private val repository: Repository by lazy(RepositoryInitializer)

    val mRegisterType = MutableLiveData<RegisterTypeEntity>()

    /**
     * Both login and registerLogin write this field, so an observer cannot tell from the value
     * alone which request produced it.
     */
    val mLogin = MutableLiveData<LoginEntity>()

    val mVerifyPassword = MutableLiveData<String>()

    val mChangePassword = MutableLiveData<String>()

    val mUploadBabyInfo = MutableLiveData<String>()

    val mModifyPhone = MutableLiveData<String>()

    val mPhoneCode = MutableLiveData<PhoneCodeEntity>()

    fun sendPhoneCode(phone: String) {
        launchOnlyResult(
            {
                repository.sendPhoneCode(phone)
            },
            {
                mPhoneCode.value = it
            }
        )
    }

    fun verifyPassword(phone: String, password: String) {
        launchOnlyResult(
            {
                repository.verifyPassword(phone, password)
            },
            {
                mVerifyPassword.value = it
            }
        )
    }

    fun changePassword(userId: String, password: String) {
        launchOnlyResult(
            {
                repository.changePassword(userId, password)
            },
            {
                mChangePassword.value = it
            }
        )
    }

    fun uploadBabyInfo(map: Map<String, Any>, file: MultipartBody.Part) {
        // Like modifyPhone and unlike the other requests here, this call passes true as the third
        // argument of launchOnlyResult.
        launchOnlyResult(
            {
                repository.uploadBabyInfo(map, file)
            },
            {
                mUploadBabyInfo.value = it
            },
            true
        )
    }

    fun login(map: Map<String, Any>) {
        launchOnlyResult(
            {
                repository.login(map)
            },
            {
                mLogin.value = it
            }
        )
    }

    fun registerLogin(map: Map<String, Any>) {
        launchOnlyResult(
            {
                repository.registerLogin(map)
            },
            {
                mLogin.value = it
            }
        )
    }

    /**
     * Failures reach errorCallback through a fourth lambda given to launchOnlyResult. The other
     * requests pass no such lambda, so this is the only method that hands a RequestException back
     * to its caller.
     */
    fun modifyPhone(userId: String, phone: String, errorCallback: (RequestException) -> Unit) {
        launchOnlyResult(
            {
                repository.modifyPhone(userId, phone)
            },
            {
                mModifyPhone.value = it
            },
            true,
            {
                errorCallback(it)
            }
        )
    }

    fun registerType(map: Map<String, Any>) {
        launchOnlyResult(
            {
                repository.registerType(map)
            },
            {
                mRegisterType.value = it
            }
        )
    }
}
