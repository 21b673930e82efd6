package com.fenrarex.xrush.toothbrush.base

import kotlinx.coroutines.flow.FlowCollector

/**
 * 操作
 */
internal class BaseViewModelLaunchFlowClosure(
        private val block: suspend () -> Any?
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        collector.emit(block())
    }
}
