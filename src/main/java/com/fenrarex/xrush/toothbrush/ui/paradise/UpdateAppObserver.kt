/*
 * Shows an update dialog when the update check reports status true, and runs the APK download from
 * it. The dialog lives in activity.upDateAppDialog, and the close, progress and completion
 * callbacks all look it up again there. Tapping update downloads apk_url into rootPath as
 * xrush.apk with a percent readout, installs it when done, and re-enables the buttons on error.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.UpdateAppEntity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.uitl.BaseTool

class UpdateAppObserver(val activity: ParadiseActivity) : Observer<UpdateAppEntity> {
    override fun onChanged(entity: UpdateAppEntity) {
        if (entity.status) {
            // Whether the dialog can be cancelled follows force_status, so a forced update cannot
            // be dismissed by back or an outside tap, though the close button still dismisses it.
            activity.upDateAppDialog = AlertDialog.Builder(activity)
                .setContentView(R.layout.dialog_update_app_layout)
                .setOnClickListener(R.id.close, View.OnClickListener {
                    activity.upDateAppDialog.dismiss()
                })
                .setOnClickListener(R.id.update_tv, View.OnClickListener {
                    // During the download, the dialog cannot be cancelled and both buttons are
                    // disabled, so a second tap cannot start another download into the same file.
                    activity.upDateAppDialog.setCancelable(false)
                    val updateTv = activity.upDateAppDialog.findViewById<TextView>(R.id.update_tv)
                    updateTv.text = "0%"
                    val closeBtn = activity.upDateAppDialog.findViewById<ImageView>(R.id.close)
                    closeBtn.isEnabled = false
                    updateTv.isEnabled = false
                    activity.mDownLoadStatus = PRDownloader.download(
                        entity.apk_url,
                        activity.rootPath,
                        "xrush.apk"
                    ).build().setOnProgressListener(object :
                        OnProgressListener {
                        override fun onProgress(progress: Progress) {
                            // An unknown or zero total would make the division give Infinity or
                            // NaN, so the readout keeps its last value.
                            if (progress.totalBytes <= 0) return
                            val updateTv  = activity.upDateAppDialog.findViewById<TextView>(R.id.update_tv)
                            // The percentage is truncated by cutting the float text at the dot.
                            // For example, 1234 of 5000 bytes gives 24.68, which is shown as 24%.
                            updateTv.text =
                                (progress.currentBytes.toFloat() / progress.totalBytes * 100).toString()
                                    .split(".")[0] + "%"

                        }


                    }).start(object : OnDownloadListener {
                        override fun onDownloadComplete() {
                            //下载完成
                            activity.upDateAppDialog.dismiss()
                            // This path joins rootPath directly with xrush.apk, matching the
                            // download target, so rootPath has to end with a separator.
                            BaseTool.installApk(activity.rootPath + "xrush.apk")
                        }

                        override fun onError(error: Error) {
                            // On failure, cancelability returns to what force_status allows and
                            // both buttons work again, so the user can retry.
                            activity.upDateAppDialog.setCancelable(!entity.force_status)
                            val updateTv  = activity.upDateAppDialog.findViewById<TextView>(R.id.update_tv)
                            updateTv.isEnabled=true
                            val closeBtn = activity.upDateAppDialog.findViewById<ImageView>(R.id.close)
                            closeBtn.isEnabled = true
                        }
                    })

                })
                .fullWidth()
                .setCancelable(!entity.force_status)
                .show()
            val contentTv = activity.upDateAppDialog.findViewById<TextView>(R.id.content_tv)
            // Only the part of apk_time before the first space is shown. Literal backslash-n
            // sequences in the description become real line breaks.
            contentTv.text =
                activity.getString(R.string.app_update_time) + "：" + entity.apk_time.split(" ")[0] + "\n" +
                        activity.getString(R.string.app_update_des) + "：\n" + entity.apk_description.replace(
                    "\\n",
                    "\n"
                )

        }
    }
}
