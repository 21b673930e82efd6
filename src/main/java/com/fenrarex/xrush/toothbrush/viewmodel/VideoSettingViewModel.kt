/*
 * Loads and saves a user's video settings: toothVedio fetches the current VideoSettingEntity, and
 * toothVedioSave sends the chosen people and lauguage codes and publishes the returned
 * VideoUrlEntity. Both go through launchOnlyResult with the same lazily created repository, and
 * each writes only its own LiveData.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import com.fenrarex.xrush.toothbrush.bean.VideoSettingEntity
import com.fenrarex.xrush.toothbrush.bean.VideoUrlEntity
import com.fenrarex.xrush.toothbrush.network.InjectorUtil

class VideoSettingViewModel: BaseViewModel() {
    private val repository by lazy { InjectorUtil.getRepository() }

    val mToothVedio = MutableLiveData<VideoSettingEntity>()
    val mToothVedioSave = MutableLiveData<VideoUrlEntity>()

    /**
     * 视频管理
     */
    fun toothVedio(userId: String){
        launchOnlyResult(
            {
                repository.toothVedio(userId)
            },
            {
                mToothVedio.value = it
            }
        )

    }

    /**
     * 视频保存
     */
    fun toothVedioSave(userId: String, people: Int, lauguage: Int){
        launchOnlyResult(
            {
                // The two Int codes are passed on unchanged, with no range check here.
                repository.toothVedioSave(userId, people,lauguage)
            },
            {
                mToothVedioSave.value = it
            }
        )

    }
}
