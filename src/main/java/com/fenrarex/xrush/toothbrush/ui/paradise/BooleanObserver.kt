/*
 * Observer whose onChanged casts each emitted value to a Boolean local.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import androidx.lifecycle.Observer

class BooleanObserver<T> : Observer<T> {
    override fun onChanged(t: T) {
        val status=t as Boolean
    }
}
