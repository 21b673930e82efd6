/*
 * Holds a suit's suit_detail and suit_img values as plain strings.
 */
package com.fenrarex.xrush.toothbrush.bean

data class SuitPop(
    val suit_detail: String,
    val suit_img: String
)
