/*
 * One row of a RankX dataList: monthly gold total, image, nickname, rank.
 */
package com.fenrarex.xrush.toothbrush.bean

data class RankData(
    val monthGoldTotal: Int,
    val image_url: String,
    val nick_name: String,
    val rank: Int
)
