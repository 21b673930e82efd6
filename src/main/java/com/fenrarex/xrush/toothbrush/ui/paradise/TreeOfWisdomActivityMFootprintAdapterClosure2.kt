package com.fenrarex.xrush.toothbrush.ui.paradise

import com.fenrarex.xrush.toothbrush.adapter.FootprintAdapter

internal object TreeOfWisdomActivityMFootprintAdapterClosure2 : Function0<FootprintAdapter> {
    override fun invoke(): FootprintAdapter {
        return FootprintAdapter()
    }
}
