/*
 * Immutable pair of a Food and a Moren value; neither can be null.
 */
package com.fenrarex.xrush.toothbrush.bean

data class ReceiveFoodEntity(
    val food: Food,
    val moren: Moren
)
