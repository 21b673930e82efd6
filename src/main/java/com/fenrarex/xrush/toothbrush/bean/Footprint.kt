/*
 * Immutable story entry with unlock flag, image and link strings, id, name and gold value.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Footprint(
    val isUnLock: Boolean,
    val story_img: String,
    val story_url: String,
    val story_id: Int,
    val storyName: String,
    val goldValue: Int
)
