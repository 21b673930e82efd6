package com.fenrarex.xrush.toothbrush.bean

/**
 * @Description ：超能力列表
 */
data class Superpower(
    val superPowerInfo: List<SuperPowerInfo>,
    val currentSuperpowers: Int,//当前使用的超能力
)
