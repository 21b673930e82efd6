/*
 * Read-only record of four integer fields and one img_url string.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Exchange(
    val circum_id: Int,
    val exchange_num: Int,
    val grow_value: Int,
    val img_url: String,
    val status: Int
)
