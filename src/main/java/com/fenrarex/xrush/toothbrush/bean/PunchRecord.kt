package com.fenrarex.xrush.toothbrush.bean

/**
 * 每天的打卡记录
 */
data class PunchRecord(
    val riqi: String,
    val toothCount: Int,
    val punchMorning: Int,
    val punchEvening: Int
)
