/*
 * Paged result: paging counters plus the RankData rows of the current page.
 */
package com.fenrarex.xrush.toothbrush.bean

data class RankX(
    val pageSize: Int,
    val currentPage: Int,
    val totalRecord: Int,
    val totalPage: Int,
    val dataList: List<RankData>
)
