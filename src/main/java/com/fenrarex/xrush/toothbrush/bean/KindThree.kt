/*
 * Has the same nine fields as KindOne in another order, so positional constructor arguments and
 * componentN destructuring differ.
 */
package com.fenrarex.xrush.toothbrush.bean

data class KindThree(
    val medal_kind: Int,
    val medal_wjsurl: String,
    val medal_get_time: String,
    val medal_kind_name: String,
    val medal_month: Int,
    val medal_title_url: String,
    val medal_status: Boolean,
    val medal_title: String,
    val medal_url: String
)
