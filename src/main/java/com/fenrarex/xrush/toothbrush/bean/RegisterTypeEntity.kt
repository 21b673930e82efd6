/*
 * Wraps a single user_id string; equality compares only that value.
 */
package com.fenrarex.xrush.toothbrush.bean

data class RegisterTypeEntity(val user_id: String)
