/*
 * Observer of String values that ignores every update it receives.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import androidx.lifecycle.Observer

//乐园首页
object StringObserver : Observer<String> {
    override fun onChanged(t: String?) {
    }
}
