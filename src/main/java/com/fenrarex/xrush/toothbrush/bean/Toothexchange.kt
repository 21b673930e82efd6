package com.fenrarex.xrush.toothbrush.bean

/**
 * Describe: 牙刷模块 兑换时间
 */
data class Toothexchange(val expire: Int, val hasused: Int, val status: Boolean)
