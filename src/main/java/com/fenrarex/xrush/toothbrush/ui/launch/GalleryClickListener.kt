/*
 * Handles the gallery option of the profile-image dialog. It opens the Album image picker in a
 * three-column grid, without its own camera tile and with a limit of one file. The picked path is
 * saved under the same "cameraUrl" key that the camera option uses, then loaded into the civ view.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View

import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile

import de.hdodenhof.circleimageview.CircleImageView

internal class GalleryClickListener(private val parent: HeadImageClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {

        Album.image(parent.fragment.context)
            .multipleChoice()
            .camera(false)
            .columnCount(3)
            .selectCount(1)
            .onResult(object : Action<ArrayList<AlbumFile>> {
                override fun onAction(it: ArrayList<AlbumFile>) {
                    // With selectCount(1), index 0 holds the single pick. Glide loads the path
                    // read back from SPUtil rather than this local value.
                    SPUtil.saveValue("cameraUrl",it[0].path)
                    Glide.with(parent.fragment)
                        .load(SPUtil.getString("cameraUrl"))
                        .into(parent.fragment.view!!.findViewById<CircleImageView>(R.id.civ))
                }

            }).start()
        parent.fragment.cameraDialog.dismiss()
    }

}
