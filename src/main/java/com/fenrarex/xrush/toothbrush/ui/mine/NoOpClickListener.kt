/*
 * A shared click listener that ignores every click.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
