/*
 * Immutable value describing one box by id, name, explanation text and URL.
 */
package com.fenrarex.xrush.toothbrush.bean

data class BoxInfo(
    val box_explain: String,
    val box_id: Int,
    val box_name: String,
    val box_url: String
)
