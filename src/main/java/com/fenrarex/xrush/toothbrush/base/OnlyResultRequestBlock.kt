/*
 * Bundles a suspend request with success, error and completion callbacks as a callable taking a
 * CoroutineScope; invoking it passes the request, wrapped in IoRequestBlock, and three handlers to
 * the view model's handleException.
 */
package com.fenrarex.xrush.toothbrush.base

import com.fenrarex.xrush.toothbrush.bean.XrushRequestResult
import com.fenrarex.xrush.toothbrush.exception.RequestException
import kotlinx.coroutines.CoroutineScope

/**
 * @Description: 启动协程请求，可传入请求、成功回调、失败回调与完成回调
 *
 */
class OnlyResultRequestBlock<T> constructor(
    private val model: BaseViewModel,
    internal val block: suspend CoroutineScope.() -> XrushRequestResult<out T>,
    private val success: (T) -> Unit,
    private val error: (RequestException) -> Unit,
    private val complete: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        model.handleException(
            IoRequestBlock(block),
            {
                // The raw result goes through executeResponse, with success as the handler for the
                // value it yields.
                model.executeResponse(it) { t -> success(t) }
            },
            {
                error(it)
            },
            {
                //表示数据请求完成
                model.mRequestSuccess.value = true
                // complete runs only after mRequestSuccess has been set to true.
                complete()
            }
        )
    }
}
