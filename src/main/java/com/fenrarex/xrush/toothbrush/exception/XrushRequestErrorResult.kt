/*
 * Error result holding msg, code and nullable data; @Keep protects it from shrinking.
 */
package com.fenrarex.xrush.toothbrush.exception

import androidx.annotation.Keep

@Keep
data class XrushRequestErrorResult(
    val msg: String,
    val code: Int,
    val data: String?
)
