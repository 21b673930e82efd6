/*
 * Immutable value pairing a list of BoxInfo entries with the integer boxRandom.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Box(
    val boxInfos: List<BoxInfo>,
    val boxRandom: Int
)
