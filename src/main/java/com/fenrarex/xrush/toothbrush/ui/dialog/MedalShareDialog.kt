/*
 * Shows a full-screen, centered dialog for a medal and lets the user share a rendered image of it.
 * newInstance stores the Bundle as the fragment arguments. initView reads the keys show_flash,
 * medal_url, medal_title and medal_title_url from those arguments and wires the buttons. Each
 * working share button first checks for an installed package, then logs a counted analytics event,
 * then renders medal_share_layout to a bitmap and passes it to BaseTool.sharePic.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.uitl.BaseTool

/**
 * 分享勋章弹窗
 */

class MedalShareDialog : BaseDialogFragment() {

    companion object {

        /**
         * The bundle may be null; initView then only wires the close tap and fills nothing from
         * the arguments.
         */
        fun newInstance(bundle: Bundle? = null): MedalShareDialog {
            val fragment = MedalShareDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_medal_share
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun initView() {
        // This is set before the argument check, so tapping lock_medal_layout closes the dialog
        // even when there are no arguments.
        requireView().findViewById<FrameLayout>(R.id.lock_medal_layout).setOnClickListener {
            dismiss()
        }

        val bundle = arguments ?: return
        // A missing show_flash key reads as false, so the flash background stays visible only when
        // the caller sets it to true.
        if (!bundle.getBoolean("show_flash")) {
            requireView().findViewById<ImageView>(R.id.flash_bg).visibility = View.GONE
        }
        Glide.with(this).load(bundle.getString("medal_url"))
            .into(requireView().findViewById<ImageView>(R.id.medal_iv))
        Glide.with(this).load(bundle.getString("medal_url"))
            .into(requireView().findViewById<ImageView>(R.id.medal_share_iv))
        // toString on a missing title shows the text "null" here, while the detail view below
        // receives the nullable value directly.
        requireView().findViewById<TextView>(R.id.medal_title).text =
            bundle.getString("medal_title").toString()
        requireView().findViewById<TextView>(R.id.detail).text =
            bundle.getString("medal_title")
        Glide.with(this).load(bundle.getString("medal_title_url"))
            .into(requireView().findViewById<ImageView>(R.id.l))

        requireView().findViewById<ImageView>(R.id.media_pyq).setOnClickListener {
            // Nothing is logged or shared unless BaseTool.checkPackage finds the package;
            // context!! throws if the fragment is not attached.
            if (BaseTool.checkPackage("com.tencent.mm", context!!)) {
                JAnalyticsInterface.onEvent(context!!, CountEvent("115"))

                // The bitmap is taken from the layout at click time, so it holds whatever Glide
                // has loaded into it by then; 1 and "medal" go to sharePic unchanged.
                BaseTool.sharePic(
                    BaseTool.viewToBitmap(requireView().findViewById<FrameLayout>(R.id.medal_share_layout)),
                    1,
                    "medal"
                )
            }
        }
        // 隐藏facebook分享图标
        requireView().findViewById<ImageView>(R.id.media_facebook).visibility = View.INVISIBLE
        // INVISIBLE keeps the icon's space in the layout; its listener only logs event 116 and
        // shares nothing.
        requireView().findViewById<ImageView>(R.id.media_facebook).setOnClickListener {
            if (BaseTool.checkPackage("com.facebook.katana", context!!)) {
                JAnalyticsInterface.onEvent(context!!, CountEvent("116"))
            }
        }

        requireView().findViewById<ImageView>(R.id.media_wx).setOnClickListener {
            if (BaseTool.checkPackage("com.tencent.mm", context!!)) {
                JAnalyticsInterface.onEvent(context!!, CountEvent("114"))

                // This is the same capture as the other share button; it differs only in passing 0
                // instead of 1 to sharePic and in logging event 114.
                BaseTool.sharePic(
                    BaseTool.viewToBitmap(requireView().findViewById<FrameLayout>(R.id.medal_share_layout)),
                    0,
                    "medal"
                )
            }

        }
    }

    override fun initData() {

    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

}
