/*
 * Immutable pair of a firmware URL string and a status flag.
 */
package com.fenrarex.xrush.toothbrush.bean

data class UpdateEntity(
    val firmwareUrl: String,
    val status: Boolean
)
