package com.fenrarex.xrush.toothbrush.bean

/**
 * @Description ：超能力数据bean
 */
data class SuperPowerInfo(
    val powers_id: Int, //超能力id
    val powers_video_url: String, //视频地址
    val powers_name: String, //超能力名称
    val powers_url: String, //超能力前景地址
    var unlocked_status: Boolean, //解锁状态
    val powers_big_url: String, //选中地址
    val powersDescription:String,//超能力描述
    val goldValue:Int,//金币价格
    val powersCover:String,//超能力封面
    var selected:Boolean = false,//是否选中
    var using:Boolean = false,//当前正在使用
)
