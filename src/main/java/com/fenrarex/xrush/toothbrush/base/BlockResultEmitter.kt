/*
 * Adapts a suspend producer into a flow body: each invocation awaits block and emits its one
 * result.
 */
package com.fenrarex.xrush.toothbrush.base

import kotlinx.coroutines.flow.FlowCollector

/**
 * 操作
 */
internal class BlockResultEmitter<T>(
        private val block: suspend () -> T
) : suspend (FlowCollector<T>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<T>) {
        collector.emit(block())
    }
}
