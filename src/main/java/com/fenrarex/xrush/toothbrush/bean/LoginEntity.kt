/*
 * Pairs the integer is_info with a string user_id; neither can change after construction.
 */
package com.fenrarex.xrush.toothbrush.bean

data class LoginEntity(
    val is_info: Int,
    val user_id: String
)
