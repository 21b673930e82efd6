/*
 * Carries the outcome of one coin award plus its task kind code.
 */
package com.fenrarex.xrush.toothbrush.bean

data class GetCoinEntity(
    val goldValue: Int,//总数
    val increasedGoldCoins: Int,//增加的数量
    val taskKind: Int
)
