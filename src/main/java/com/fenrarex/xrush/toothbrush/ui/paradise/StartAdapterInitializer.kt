/*
 * Each invoke returns a new StartAdapter, so this object can act as a lazy-initializer function.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import com.fenrarex.xrush.toothbrush.adapter.StartAdapter

internal object StartAdapterInitializer : Function0<StartAdapter> {
    override fun invoke(): StartAdapter {
        return StartAdapter()
    }
}
