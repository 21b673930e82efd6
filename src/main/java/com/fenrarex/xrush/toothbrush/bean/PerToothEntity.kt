/*
 * Holds one user's brushing summary: nickname, avatar URL, growth value, brush count, brushing
 * days and average time.
 */
package com.fenrarex.xrush.toothbrush.bean

data class PerToothEntity(
    val avg_time: Int,
    val growValue: Int,
    val imageUrl: String,
    val nickName: String,
    val toothCounts: Int,
    val toothdays: Int
)
