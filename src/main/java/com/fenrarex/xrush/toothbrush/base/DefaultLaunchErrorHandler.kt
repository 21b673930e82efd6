/*
 * Launch error callback that ignores the coroutine scope and stores the received RequestException
 * in the model's mException, replacing any earlier value.
 */
package com.fenrarex.xrush.toothbrush.base

import com.fenrarex.xrush.toothbrush.exception.RequestException
import kotlinx.coroutines.CoroutineScope

/**
 * 错误处理
 */
internal class DefaultLaunchErrorHandler(
        private val model: BaseViewModel
) : suspend (CoroutineScope, RequestException) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, e: RequestException) {
        model.mException.value = e
    }
}
