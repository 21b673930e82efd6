/*
 * Holds one page of AllSuit entries, plus its paging counts.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Suit(
    val currentPage: Int,
    val pageSize: Int,
    val totalPage: Int,
    val totalRecord: Int,
    val dataList: List<AllSuit>
)
