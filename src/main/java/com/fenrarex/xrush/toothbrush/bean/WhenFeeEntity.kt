/*
 * Immutable wrapper around one boolean, feed_status, with equality and copy from the data class.
 */
package com.fenrarex.xrush.toothbrush.bean

data class WhenFeeEntity(val feed_status: Boolean)
