/*
 * Gives request view models a shared base that runs coroutine work in viewModelScope and exposes
 * failures, a loading flag and a success flag as LiveData. launch and launchOnlyResult can first
 * set mLoading to true, then pass the block and its callbacks to launchUI. The handleException
 * overloads run a block in a child scope, turn any Throwable into a RequestException through
 * ExceptionEngine for the error callback, and then call complete. executeResponse unwraps an
 * XrushRequestResult and throws on failure, so a surrounding handleException sends that failure to
 * error.
 */
package com.fenrarex.xrush.toothbrush.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenrarex.xrush.toothbrush.bean.XrushRequestResult
import com.fenrarex.xrush.toothbrush.exception.ExceptionEngine
import com.fenrarex.xrush.toothbrush.exception.RequestException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * 类描述:xRush请求的基类框架
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {

    val mException = MutableLiveData<RequestException>()

    val mLoading = MutableLiveData<Boolean>()

    val mRequestSuccess = MutableLiveData<Boolean>()

    /**
     * 扩展tls运行在UI线程的协程扩展
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(block = UiLaunchBlock(block))

    /**
     * 将block的结果包装为Flow
     */
    fun <T> launchFlow(block: suspend () -> T): Flow<T> =
        flow(BlockResultEmitter(block))

    /**
     * 在UI线程执行block，带错误和完成回调
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        error: suspend CoroutineScope.(RequestException) -> Unit = DefaultLaunchErrorHandler(this),
        complete: suspend CoroutineScope.() -> Unit = {},
        isShowDialog: Boolean = false
    ) {
        if (isShowDialog) {
            // LiveData.value may only be set on the main thread, so call this with isShowDialog
            // true only from the main thread.
            mLoading.value = true
        }
        launchUI(LaunchRequestBlock(this, block, error, complete))
    }

    /**
     * 发起请求，只回调请求成功后的data
     */
    fun <T> launchOnlyResult(
        block: suspend CoroutineScope.() -> XrushRequestResult<out T>,
        success: (T) -> Unit,
        isShowDialog: Boolean = false,
        error: (RequestException) -> Unit = DefaultOnlyResultErrorHandler(this),
        complete: () -> Unit = NoOpCompleteCallback
    ) {
        if (isShowDialog) {
            mLoading.value = true
        }
        launchUI(OnlyResultRequestBlock(this, block, success, error, complete))
    }

    /**
     * 协程异常处理（非网络请求）
     * 用于处理简单的流程
     */
    internal suspend fun handleException(
        block: suspend CoroutineScope.() -> Unit,
        error: suspend CoroutineScope.(RequestException) -> Unit,
        complete: suspend CoroutineScope.() -> Unit,
    ) {
        coroutineScope {
            try {
                block()
            } catch (e: Throwable) {
                // Every Throwable from block is converted by ExceptionEngine before error sees it,
                // including a RequestException thrown by executeResponse.
                error(ExceptionEngine.handleException(e))
            } finally {
                // Runs after success or error, and also when error itself throws, so cleanup
                // placed in complete happens on every path.
                complete()
            }
        }
    }

    /**
     * 协程异常处理（网络请求）
     * 通过RequestResult抽象成功和失败的类型
     */
    internal suspend fun <T> handleException(
        block: suspend CoroutineScope.() -> XrushRequestResult<out T>,
        success: suspend CoroutineScope.(XrushRequestResult<out T>) -> Unit,
        error: suspend CoroutineScope.(RequestException) -> Unit,
        complete: suspend CoroutineScope.() -> Unit,
    ) {
        coroutineScope {
            try {
                // success is called inside the try, so an exception it throws also goes to error,
                // for example executeResponse rejecting a failed result.
                success(block())
            } catch (e: Throwable) {
                error(ExceptionEngine.handleException(e))
            } finally {
                complete()
            }
        }
    }

    /**
     * 通过RequestResult的泛型约束来规定 XrushRequestResult的类型确定获取到的data数据
     * data为空时以"[]"回调success
     */
    internal suspend fun <T> executeResponse(
        response: XrushRequestResult<out T>,
        success: suspend CoroutineScope.(T) -> Unit
    ) {
        coroutineScope {
            if (response.isSuccess()) {
                if (response.data == null) {
                    success("[]" as T)
                } else {
                    success(response.data)
                }
            } else {
                // A non-success result becomes an exception carrying its code and msg, so success
                // never receives it and a surrounding handleException routes it to error.
                throw RequestException(response.code, response.msg)
            }
        }
    }
}
