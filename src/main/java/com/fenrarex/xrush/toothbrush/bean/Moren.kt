/*
 * Holds food detail, image and title strings plus integer weight and get_food_kind.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Moren(
    val food_detail: String,
    val food_img: String,
    val food_title: String,
    val food_weight: Int,
    val get_food_kind: Int
)
