package com.fenrarex.xrush.toothbrush.bean

/**
 * Describe: 牙刷信息类
 */
data class ToothbrushInfo(
    val image_url: String,
    val isUnLock: Boolean,
    val toothbrush_id: Int,
    val background_img_url: String,
    val toothbrush_name: String
)
