package com.fenrarex.xrush.toothbrush.bean

/**
 * @Description ：喂食信息
 */
data class Surplusfood(
    val feed_status: Boolean, // 喂食状态
    val goldValue: Int,
    val increasedGoldCoins: Int,
    val food_value: Int, // 食物质量
)
