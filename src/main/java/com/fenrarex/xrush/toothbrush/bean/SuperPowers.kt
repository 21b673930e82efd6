package com.fenrarex.xrush.toothbrush.bean

/**
 * @Description ：超能力数据bean
 */
data class SuperPowers(
    val powers_name: String, //超能力名称
    val powers_url: String, //超能力前景地址
    val powers_video_url: String, //超能力视频地址
    val powers_big_url: String
)
