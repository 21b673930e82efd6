/*
 * Holds a single task id as an immutable data class value.
 */
package com.fenrarex.xrush.toothbrush.bean

data class ChangeTaskStatusEntity(val taskId: Int)
