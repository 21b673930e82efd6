/*
 * Holds the title and content strings for an activity and a push message.
 */
package com.fenrarex.xrush.toothbrush.bean

data class msg(
    val activity_title: String,
    val activity_content: String,
    val push_title: String,
    val push_content: String
)
