/*
 * Each invoke returns a new FootprintAdapter, so this object can act as a lazy-initializer
 * function.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import com.fenrarex.xrush.toothbrush.adapter.FootprintAdapter

internal object FootprintAdapterInitializer : Function0<FootprintAdapter> {
    override fun invoke(): FootprintAdapter {
        return FootprintAdapter()
    }
}
