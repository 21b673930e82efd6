/*
 * Shows one StarInfo in a centred dialog: its lock picture, name, description, animal picture, and
 * an animal count with a trailing plus sign. newInstance stores the star in the arguments, and
 * initView reads it back and fills every view, so initData is empty.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.StarInfo

class StarDetailsDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(star: StarInfo) =
            StarDetailsDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("star", star)
                }
            }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_star_details
    }

    override fun initView() {
        // Null when there are no arguments or they hold no star. Every use below goes through safe
        // calls.
        val star = arguments?.getParcelable<StarInfo>("star")
        Glide.with(this)
            .load(star?.starLockPicUrl)
            .into(requireView().findViewById<ImageView>(R.id.star_avatar_iv))
        requireView().findViewById<TextView>(R.id.star_name_tv).text = star?.starName
        requireView().findViewById<TextView>(R.id.des_tv).text = star?.starDescription

        Glide.with(this)
            .load(star?.starUrl)
            .into(requireView().findViewById<ImageView>(R.id.animal_avatar_iv))

        // Count shown with a "+" suffix, so 120 becomes "120+".
        requireView().findViewById<TextView>(R.id.animal_count_tv).text =
            "${star?.animalNum}+"


        // The cancel button and the root layout both just dismiss the dialog.
        requireView().findViewById<ImageView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ConstraintLayout>(R.id.total_layout).setOnClickListener {
            dismiss()
        }
    }

    override fun initData() {
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }
}
