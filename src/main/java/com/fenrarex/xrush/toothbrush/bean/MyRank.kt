/*
 * Holds a user's rank, monthGoldTotal, nickname and image URL; equality compares all four.
 */
package com.fenrarex.xrush.toothbrush.bean

data class MyRank(
    val monthGoldTotal: Int,
    val image_url: String,
    val nick_name: String,
    val rank: Int
)
