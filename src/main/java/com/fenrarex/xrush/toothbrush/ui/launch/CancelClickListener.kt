/*
 * Closes the image-source dialog stored on the parent's fragment without picking an image.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View

internal class CancelClickListener(private val parent: HeadImageClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        parent.fragment.cameraDialog.dismiss()
    }

}
