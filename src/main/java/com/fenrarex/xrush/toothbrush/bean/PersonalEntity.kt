/*
 * Immutable holder of seven profile fields; generated equality and copy cover all of them.
 */
package com.fenrarex.xrush.toothbrush.bean

data class PersonalEntity(
    val birthday: String,
    val hand: Int,
    val image_url: String,
    val nick_name: String,
    val regiset_time: String,
    val sex: String,
    val phone: String
)
