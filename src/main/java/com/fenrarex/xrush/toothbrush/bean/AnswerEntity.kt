/*
 * Immutable value grouping a list of Question items with the integers times and food_value.
 */
package com.fenrarex.xrush.toothbrush.bean

data class AnswerEntity(
    val question: List<Question>,
    val times: Int,
    val food_value: Int
)
