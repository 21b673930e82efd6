/*
 * Holds a task list; each task carries display strings, gold amounts, counters and a status flag.
 */
package com.fenrarex.xrush.toothbrush.bean

/**
 * Describe: 牙刷的任务列表
 */
data class TaskEntity(val taskList: List<Task>) {

    /**
     * Only getGoldShare and getGoldUnlock are var, so only those can be reassigned after
     * construction.
     */
    data class Task(
        val buttonBg: String,
        val fontColor: String,
        var getGoldShare: Int,
        var getGoldUnlock: Int,
        val taskBg: String,
        val taskButton: String,
        val taskGold: Int,
        val taskId: Int,
        val taskImg: String,
        val taskKind: Int,
        val taskStatus: Boolean,
        val taskTimes: Int,
        val taskTitle: String,
        val taskTotal: Int
    )
}
