package com.fenrarex.xrush.toothbrush.bean

/**
 * Describe: 牙刷模块数据
 */
data class ToothInfoEntity(
    val all_time_avg: Int,
    val clean_value_avg: Int,
    val detail: List<BrushDetail>,
    val riqi: String,
    val night: String,
    val morning: String,
    val equipmentStatus: String,
    val toothCount: Int
)
