/*
 * Holds marks, answer count, food value and kind; only marks is reassignable.
 */
package com.fenrarex.xrush.toothbrush.bean

data class FoodInfoEntity(
    var marks: Int,
    val answerTimes: Int,
    val food_value: Int,
    val get_food_kind: Int,

)
