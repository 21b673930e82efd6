/*
 * Immutable record of eight fields; data-class equality, hashing and copy cover every one of them.
 */
package com.fenrarex.xrush.toothbrush.bean

data class CurrentVedio(
    val vedio_id: Int,
    val vedio_url: String,
    val vedio_title: String,
    val vedio_people: Int,
    val vedio_img: String,
    val vedio_lauguage: Int,
    val people_img: String,
    val vedio_en_url:String
)
