/*
 * Immutable wrapper around a single video URL string held in vedio_url.
 */
package com.fenrarex.xrush.toothbrush.bean

data class VideoUrlEntity(
    val vedio_url: String
)
