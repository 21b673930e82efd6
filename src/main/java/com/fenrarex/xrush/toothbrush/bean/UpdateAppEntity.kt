/*
 * Immutable holder of app update details: a description, a download URL and a time as strings,
 * plus flags for forced update and update availability.
 */
package com.fenrarex.xrush.toothbrush.bean

data class UpdateAppEntity(

    /**
     *最新版本更新描述
     */
    val apk_description:String,

    /**
     *最新版本apk下载地址
     */
    val apk_url :String,

    /**
     *最新版本更新时间
     */
    val apk_time:String,

    /**
     *是否强制更新,false:否，true:是
     */
    val force_status:Boolean,

    /**
     *是否有更新
     */
    val status:Boolean

)
