package com.fenrarex.xrush.toothbrush.bean

/**已获得的勋章
 */
data class HasMedalGroup(
    val medal_month: Int,
    val medal_wjsurl: String,
    val medal_get_time: String,
    val medal_status: Boolean,
    val medal_kind: Int,
    val medal_title: String,
    val medal_url: String,
    val medal_title_url: String
)
