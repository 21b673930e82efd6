/*
 * Plain holder for one shared brushing result: times, counts, a clean value, device status, image
 * and nickname.
 */
package com.fenrarex.xrush.toothbrush.bean

data class  ShareBrushDetail(
    val allTime: Int,
    val cleanValue: String,
    val dl: Int,
    val dr: Int,
    val toothcount: Int,
    val equipmentStatus: String,
    val imgUrl: String,
    val nickName: String,
    val toothDays: Int,
    val ul: Int,
    val ur: Int
)
