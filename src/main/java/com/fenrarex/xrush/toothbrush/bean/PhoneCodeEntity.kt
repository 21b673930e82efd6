/*
 * Wraps a single code string; generated equality compares only that value.
 */
package com.fenrarex.xrush.toothbrush.bean

data class PhoneCodeEntity(val code: String)
