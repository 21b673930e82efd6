/*
 * Shows a share card dialog that stamps today's day, month label and year onto a background image,
 * and lets the user share a snapshot of that card. The arguments carry an optional ShareBgEntity.
 * The lazy shareBg reads it back, and initData uses it to pick a remote or bundled background.
 * Each of the two share buttons renders the image_layout frame to a bitmap and hands it to
 * BaseTool.sharePic with its own numeric mode and tag. It then recycles the bitmap and closes the
 * dialog.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import android.os.Bundle
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.ShareBgEntity
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShareDialog : BaseDialogFragment() {
    /**
     * Read lazily from the arguments that newInstance sets; requireArguments throws if none exist.
     * The value is null when newInstance got null, and initData treats that case like an empty
     * backImg.
     */
    private val shareBg: ShareBgEntity? by lazy {
        requireArguments().getParcelable("share_bg")
    }

    companion object {
        /**
         * Stores the entity even when it is null, so shareBg's requireArguments call never fails
         * for dialogs built here.
         */
        fun newInstance(entity: ShareBgEntity?) =
            ShareDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("share_bg", entity)
                }
            }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_share
    }

    override fun initView() {
        // Each share button first checks that the given package is installed. If it is not, the
        // button shows a toast and still dismisses, without making a bitmap.
        requireView().findViewById<ImageView>(R.id.wechat_share).setOnClickListener {
            if (BaseTool.checkPackage("com.tencent.mm", context!!)) {
                // Snapshot of the card frame as currently drawn, so it includes the date text and
                // whatever background has loaded at tap time.
                val bitmap = BaseTool.viewToBitmap(requireView().findViewById<FrameLayout>(R.id.image_layout))
                JAnalyticsInterface.onEvent(context, CountEvent("114"))
                BaseTool.sharePic(bitmap, 0, "share_dialog_wx")
                // Recycled as soon as sharePic returns, to free the bitmap memory; the isRecycled
                // guard avoids recycling it twice.
                if (!bitmap.isRecycled) bitmap.recycle()
                dismiss()
            } else {
                Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
        requireView().findViewById<ImageView>(R.id.pyq_share).setOnClickListener {
            if (BaseTool.checkPackage("com.tencent.mm", context!!)) {
                JAnalyticsInterface.onEvent(context, CountEvent("115"))
                val bitmap = BaseTool.viewToBitmap(requireView().findViewById<FrameLayout>(R.id.image_layout))
                // Same flow as wechat_share, except for mode 1, the event id and the tag.
                BaseTool.sharePic(bitmap, 1, "share_dialog_pyq")
                if (!bitmap.isRecycled) bitmap.recycle()
                dismiss()
            } else {
                Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
        // A tap on the root layout or the cancel button only dismisses the dialog.
        requireView().findViewById<ConstraintLayout>(R.id.total_layout).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
    }

    override fun initData() {
        // Locale.CHINA keeps the digits ASCII, so the split below always yields the year, a
        // two-digit month and a two-digit day, for example a month part "03" and a day part "07".
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val result = sdf.format(Date(System.currentTimeMillis()))
        val array = result.split("-")

        val defaultBg = R.mipmap.kz_share_bg
        // The day keeps its leading zero, so the seventh shows as "07".
        requireView().findViewById<TextView>(R.id.day_tv).text = array[2]
        val chinese = getChineseMonth(array[1])
        // Month label, a space, then the four-digit year.
        requireView().findViewById<TextView>(R.id.month_year_tv).text = "$chinese ${array[0]}"
        // Three cases: no entity, a non-empty backImg URL, or an empty one. Only the URL case
        // waits for the load before making image_layout visible.
        if (shareBg == null) {
            Glide.with(this)
                .load(defaultBg)
                .into(requireView().findViewById<ImageView>(R.id.share_view))
            requireView().findViewById<FrameLayout>(R.id.image_layout).visibility = View.VISIBLE
        } else if (!shareBg!!.backImg.isNullOrEmpty()) {
            Glide.with(this)
                .load(shareBg!!.backImg)
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Glide 不允许在回调中对同一个 View 发起新的加载，放到下一帧
                        requireView().post {
                            Glide.with(requireContext())
                                .load(defaultBg)
                                .into(requireView().findViewById<ImageView>(R.id.share_view))
                            requireView().findViewById<FrameLayout>(R.id.image_layout).visibility = View.VISIBLE
                        }
                        // Returning false lets Glide continue its normal failure handling on the
                        // target. The posted block then loads the bundled background in its place.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Visibility is set here rather than right after into(), which ties it to
                        // the remote image being ready.
                        requireView().findViewById<FrameLayout>(R.id.image_layout).visibility = View.VISIBLE
                        // Returning false lets Glide set the drawable on share_view itself.
                        return false
                    }

                })
                .into(requireView().findViewById<ImageView>(R.id.share_view))
        } else {
            Glide.with(this)
                .load(defaultBg)
                .into(requireView().findViewById<ImageView>(R.id.share_view))
            requireView().findViewById<FrameLayout>(R.id.image_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Maps the two-digit month part from initData to a string resource. Any value outside "01" to
     * "12" yields an empty label.
     */
    private fun getChineseMonth(month: String): String {
        return when (month) {
            "01" -> requireContext().resources.getString(R.string.January)
            "02" -> requireContext().resources.getString(R.string.February)
            "03" -> requireContext().resources.getString(R.string.March)
            "04" -> requireContext().resources.getString(R.string.April)
            "05" -> requireContext().resources.getString(R.string.May)
            "06" -> requireContext().resources.getString(R.string.June)
            "07" -> requireContext().resources.getString(R.string.July)
            "08" -> requireContext().resources.getString(R.string.August)
            "09" -> requireContext().resources.getString(R.string.September)
            "10" -> requireContext().resources.getString(R.string.October)
            "11" -> requireContext().resources.getString(R.string.November)
            "12" -> requireContext().resources.getString(R.string.December)
            else -> ""
        }
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

}
