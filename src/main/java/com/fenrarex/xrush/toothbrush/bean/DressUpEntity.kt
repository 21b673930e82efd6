/*
 * Pairs a Suit value with an integer suit_status; both fields are read-only.
 */
package com.fenrarex.xrush.toothbrush.bean

data class DressUpEntity(
    val allSuit: Suit,
    val suit_status:Int
)
