/*
 * Read-only record of six fields; every field is a String except the integer hand.
 */
package com.fenrarex.xrush.toothbrush.bean

data class EditBabyEntity(
    val birthday:String,
    val hand:Int,
    val image_url:String,
    val nick_name:String,
    val sex:String,
    val user_id:String
)
