/*
 * Non-suspending error callback that writes each received RequestException to the model's
 * mException, overwriting whatever value was there.
 */
package com.fenrarex.xrush.toothbrush.base

import com.fenrarex.xrush.toothbrush.exception.RequestException

/**
 * 默认的错误处理
 */
internal class DefaultOnlyResultErrorHandler(
        private val model: BaseViewModel
) : Function1<RequestException, Unit> {
    override fun invoke(e: RequestException) {
        model.mException.value = e
    }
}
