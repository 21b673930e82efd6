/*
 * Immutable data class holding a level status flag and two gold coin integers.
 */
package com.fenrarex.xrush.toothbrush.bean

data class UploadScore(
    val level_status: Boolean,
    val goldCoinValue: Int,
    val increasedGoldCoins: Int
)
