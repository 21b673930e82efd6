/*
 * Adapts a suspend block with a scope receiver into a callable taking the scope, so invoking it
 * runs the block on that scope.
 */
package com.fenrarex.xrush.toothbrush.base

import kotlinx.coroutines.CoroutineScope

/**
 * @Description: 启动协程执行UI相关操作
 *
 */
class UiLaunchBlock constructor(
    private val block: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        scope.block()
    }
}
