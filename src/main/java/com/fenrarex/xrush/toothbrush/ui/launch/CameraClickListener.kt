/*
 * Handles the camera option of the profile-image dialog. It opens the Album camera, saves the
 * photo path under "cameraUrl" in SPUtil, then reads that key back and loads the image into the
 * fragment's civ view with Glide.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View

import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.yanzhenjie.album.Album

import de.hdodenhof.circleimageview.CircleImageView

internal class CameraClickListener(private val parent: HeadImageClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        Album.camera(parent.fragment.context)
            .image()
            .onResult {
                SPUtil.saveValue("cameraUrl",it)
                Glide.with(parent.fragment)
                    .load(SPUtil.getString("cameraUrl"))
                    .into(parent.fragment.view!!.findViewById<CircleImageView>(R.id.civ))
            }
            .start()

        // The dialog is closed right after start(), before any photo arrives, so the result
        // callback works through parent.fragment and not the dialog.
        parent.fragment.cameraDialog.dismiss()
    }

}
