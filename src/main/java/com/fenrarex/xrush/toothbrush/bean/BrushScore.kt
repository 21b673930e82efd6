package com.fenrarex.xrush.toothbrush.bean

// 16个区域的刷牙得分
data class BrushScore(
    val a: Double, val b: Double, val c: Double, val d: Double,
    val e: Double, val f: Double, val g: Double, val h: Double,
    val i: Double, val j: Double, val k: Double, val l: Double,
    val m: Double, val n: Double, val o: Double, val p: Double
)
