/*
 * Immutable value holder for one food item: display strings, ownership flag, weight and kind code,
 * compared by value.
 */
package com.fenrarex.xrush.toothbrush.bean

data class FoodData(
    val food_bg: String,
    val button_bg: String,
    val ziti_color: String,
    val food_button: String,
    val food_detail: String,
    val food_img: String,
    val food_is_exit: Int, //0未拥有 1拥有
    val food_title: String,
    val food_weight: Int,
    val get_food_kind: Int
)
