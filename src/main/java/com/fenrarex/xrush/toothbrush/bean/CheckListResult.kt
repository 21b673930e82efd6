/*
 * Holds a check-list result; every field has a default, so absent values become false, an empty
 * list or empty strings.
 */
package com.fenrarex.xrush.toothbrush.bean

data class CheckListResult(
    val power_status: Boolean = false,
    val superPowers: List<SuperPower> = emptyList(),
    val level_status: Boolean = false
) {
    data class SuperPower(
        val powers_name: String = "",
        val powers_video_url: String = "",
        val powers_url: String = "",
        val powers_big_url: String = ""
    )
}
