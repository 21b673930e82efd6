/*
 * When the profile image is tapped, opens a full-width bottom dialog from dialog_change_layout and
 * wires its three buttons to the camera, gallery and cancel listeners. The dialog is stored in
 * fragment.cameraDialog, and each child listener reaches it through the shared fragment property
 * to dismiss it.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View
import android.widget.TextView

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog

internal class HeadImageClickListener(val fragment: PerfectInformationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.cameraDialog = AlertDialog.Builder(fragment.context!!)
            .setContentView(R.layout.dialog_change_layout)
            .setOnClickListener(
                R.id.dialog_choose_one,
                CameraClickListener(
                    this
                )
            )
            .setOnClickListener(
                R.id.dialog_choose_two,
                GalleryClickListener(
                    this
                )
            )
            .setOnClickListener(
               R.id.dialog_cancel,
                CancelClickListener(
                    this
                )
            )
            .setCancelable(true)
            .fullWidth().formBottom(true)
            .show()
        // The two choice labels are set after show(), on the stored dialog, so the shared layout
        // gets camera and gallery text here.
        fragment.cameraDialog.findViewById<TextView>(R.id.dialog_choose_one)
            .text = fragment.getString(R.string.camera)
        fragment.cameraDialog.findViewById<TextView>(R.id.dialog_choose_two)
            .text = fragment.getString(R.string.gallery)

    }
}
