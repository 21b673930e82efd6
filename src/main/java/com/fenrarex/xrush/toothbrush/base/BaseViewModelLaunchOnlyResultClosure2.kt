package com.fenrarex.xrush.toothbrush.base

/**
 * 空操作
 */
internal object BaseViewModelLaunchOnlyResultClosure2 : Function0<Unit> {
    override fun invoke(): Unit {
    }
}
