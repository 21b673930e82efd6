/*
 * Posts 5 on the Bus "next" channel, which PerfectInformationActivity turns into a jump to page 5.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View

import com.fenrarex.xrush.toothbrush.uitl.Bus

internal object ReplaceToothbrushNextClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Bus.sendData("next",5)
    }

}
