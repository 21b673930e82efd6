/*
 * Pairs a list of MyRank items with a single paged RankX.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Rank(
    val myRank: List<MyRank>,
    val Rank: RankX
)
