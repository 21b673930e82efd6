/*
 * Request runner that wraps block so it executes on Dispatchers.IO, then hands it to
 * model.handleException with an error lambda forwarding the exception to error and a third lambda
 * that flags mRequestSuccess and calls complete.
 */
package com.fenrarex.xrush.toothbrush.base

import com.fenrarex.xrush.toothbrush.exception.RequestException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 启动请求
 */
internal class LaunchRequestBlock(
        private val model: BaseViewModel,
        private val block: suspend CoroutineScope.() -> Unit,
        private val error: suspend (CoroutineScope, RequestException) -> Unit,
        private val complete: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        // 在IO线程取得要执行的 block
        val result: suspend CoroutineScope.() -> Unit = { withContext(Dispatchers.IO) { block() } }

        model.handleException(
                result,
                { e -> error(this, e) },
                {
                    // The flag is set before complete runs, so complete already sees
                    // mRequestSuccess as true.
                    model.mRequestSuccess.value = true
                    complete(this)
                }
        )
    }
}
