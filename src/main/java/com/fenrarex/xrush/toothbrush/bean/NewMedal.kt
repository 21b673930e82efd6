/*
 * Medal record with integer id and kind, title and detail text, and medal_url, medal_title_url and
 * medal_wjsurl strings.
 */
package com.fenrarex.xrush.toothbrush.bean

data class NewMedal(
    val medal_id: Int,
    val medal_kind: Int,
    val medal_title: String,
    val medal_detail: String,
    val medal_url: String,
    val medal_title_url: String,
    val medal_wjsurl: String
)
