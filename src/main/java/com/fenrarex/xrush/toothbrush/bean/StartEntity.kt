/*
 * Pairs the newUnLock string with a list of StarInfo entries.
 */
package com.fenrarex.xrush.toothbrush.bean

data class StartEntity(
    val newUnLock: String,
    val starInfo: List<StarInfo>
)
