/*
 * Plain holder for one toothbrush's id, name, image URLs and integer language selection.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Selected (
    val background_img_url: String,
    val image_url: String,
    val select_language: Int,
    val toothbrush_id: Int,
    val toothbrush_name: String
)
