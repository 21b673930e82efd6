/*
 * Immutable holder of a background image URL plus lists of Selected and ToothbrushInfo entries.
 */
package com.fenrarex.xrush.toothbrush.bean

data class VideoSettingEntity(
    val background_img_url: String,
    val selected: List<Selected>,
    val toothbrushInfo: List<ToothbrushInfo>
)
