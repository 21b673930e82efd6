/*
 * Singleton no-argument callback that does nothing when invoked.
 */
package com.fenrarex.xrush.toothbrush.base

/**
 * 空操作
 */
internal object NoOpCompleteCallback : Function0<Unit> {
    override fun invoke(): Unit {
    }
}
