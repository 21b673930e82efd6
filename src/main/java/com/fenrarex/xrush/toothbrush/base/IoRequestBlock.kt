/*
 * Runs block on Dispatchers.IO through withContext, so the caller suspends until block finishes
 * and then gets its R result back unchanged.
 */
package com.fenrarex.xrush.toothbrush.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 操作
 */
internal class IoRequestBlock<R>(
        private val block: suspend CoroutineScope.() -> R
) : suspend (CoroutineScope) -> R {
    override suspend fun invoke(scope: CoroutineScope): R = withContext(Dispatchers.IO) {
        block()
    }
}
