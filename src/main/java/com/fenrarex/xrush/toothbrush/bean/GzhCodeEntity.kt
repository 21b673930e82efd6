/*
 * Wraps a single boolean status flag as its only property.
 */
package com.fenrarex.xrush.toothbrush.bean

data class GzhCodeEntity(
    val status: Boolean
)
