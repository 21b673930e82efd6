package com.fenrarex.xrush.toothbrush.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 操作
 */
internal class BaseViewModelLaunchOnlyResultClosure3x1(
        private val block: suspend CoroutineScope.() -> Any?
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = withContext(Dispatchers.IO) {
        block()
    }
}
