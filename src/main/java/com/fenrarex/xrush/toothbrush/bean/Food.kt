/*
 * Holds one page of FoodData items with page and record counters, stored as given.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Food(
    val currentPage: Int,
    val dataList: List<FoodData>,
    val pageSize: Int,
    val totalPage: Int,
    val totalRecord: Int
)
