/*
 * Wraps a server reply as code, message and optional typed data; success means the code equals
 * ErrorType.SUCCESS.
 */
package com.fenrarex.xrush.toothbrush.bean

import com.fenrarex.xrush.toothbrush.exception.ErrorType

data class XrushRequestResult<out T>(
    val code: Int,
    val msg: String,
    val data: T?
) {
    fun isSuccess() = code == ErrorType.SUCCESS
}
