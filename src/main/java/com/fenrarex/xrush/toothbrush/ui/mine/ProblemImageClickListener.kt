/*
 * Opens a bottom dialog offering camera, gallery or cancel for feedback images. The picked paths
 * are merged into FeedbackActivity.imgUrl, and feedbackImgAdapter is then refreshed.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.yanzhenjie.album.Album

/**
 * 反馈问题添加图片（拍照或相册），最多5张
 */
internal class ProblemImageClickListener(private val activity: FeedbackActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.imgUrl.size >= 5) return
        // Stored on the activity so each button handler can dismiss it. The handlers read it only
        // when clicked, which is after the assignment.
        activity.cameraDialog = AlertDialog.Builder(activity)
            .setContentView(R.layout.dialog_change_layout)
            .setOnClickListener(R.id.dialog_choose_one, View.OnClickListener {
                Album.camera(activity).image().onResult { add(listOf(it)) }.start()
                activity.cameraDialog.dismiss()
            })
            .setOnClickListener(R.id.dialog_choose_two, View.OnClickListener {
                // The gallery may pick only the remaining slots: with 2 images already chosen, up
                // to 3.
                Album.image(activity).multipleChoice().camera(false).columnCount(3)
                    .selectCount(5 - activity.imgUrl.size)
                    .onResult { result -> add(result.map { it.path }) }.start()
                activity.cameraDialog.dismiss()
            })
            .setOnClickListener(R.id.dialog_cancel, View.OnClickListener { activity.cameraDialog.dismiss() })
            .setCancelable(true).fullWidth().formBottom(true).show()
        // The shared choice layout gets its camera and gallery labels here, after show has
        // returned the dialog.
        activity.cameraDialog.findViewById<TextView>(R.id.dialog_choose_one).setText(R.string.camera)
        activity.cameraDialog.findViewById<TextView>(R.id.dialog_choose_two).setText(R.string.gallery)
    }

    private fun add(paths: List<String>) {
        // take(5) keeps the cap for camera results too: 4 existing images plus 2 new ones keeps
        // the 4 and the first new one.
        activity.imgUrl = (activity.imgUrl + paths).take(5)
        activity.feedbackImgAdapter.setNewData(activity.imgUrl)
    }
}
