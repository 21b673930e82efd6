/*
 * Immutable data class holding a gold total and four nullable unlock items.
 */
package com.fenrarex.xrush.toothbrush.bean

data class UnlockItemEntity(
    val goldTotal: Int,
    val newDress: AllSuit?,
    val superPower: SuperPowerInfo?,
    val newStar: StarInfo?,
    val newStory: Footprint?
)
