/*
 * Pairs a list of Exchange entries with an overall growth value.
 */
package com.fenrarex.xrush.toothbrush.bean

data class GrowValueExchangeEntity(
    val exchange: List<Exchange>,
    val growValue: Int//总成长值
)
