/*
 * Shows one page of brushing results for four regions, taken from the BrushDetail at position
 * pageId in a list passed through the fragment arguments. newInstance packs the index and list
 * into a Bundle, and onCreate unpacks them. initView then compares each of ul, ur, dl and dr
 * against the same threshold of 18 and picks a label, an icon and an arrow image for that region.
 * Values below 18 get try_hard, cry and a "_w" arrow, while values of 18 or more get excellent, sl
 * and a "_c" arrow.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseFragment
import com.fenrarex.xrush.toothbrush.bean.BrushDetail

class BrushDetailFragment : BaseFragment() {
    /**
     * Index into list. initView throws IndexOutOfBoundsException if it lies outside the list.
     */
    private var pageId: Int = 0
    private var list: ArrayList<BrushDetail> = arrayListOf()

    companion object {
        // The cast requires the passed list to be an ArrayList at runtime, or it throws
        // ClassCastException.
        fun newInstance(index: Int, toothEntity: List<BrushDetail>): BrushDetailFragment {
            val args = Bundle()
            args.putInt("index", index)
            args.putParcelableArrayList("list", toothEntity as ArrayList<out Parcelable>?)
            val fragment = BrushDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both reads assert that arguments are present, so a fragment created without newInstance
        // throws here. A missing "index" falls back to 0.
        list = arguments?.getParcelableArrayList("list")!!
        pageId = arguments?.getInt("index", 0)!!
    }

    override fun getLayoutResId() = R.layout.brush_detail_layout

    /**
     * Uses requireView, so this must run only once the fragment's view exists.
     */
    override fun initView() {
        // Example: ul 17 shows try_hard with cry and up_left_w, while ul 18 shows excellent with
        // sl and up_left_c.
        if (list[pageId].ul < 18) {
            requireView().findViewById<TextView>(R.id.left_top_tv).text = getText(R.string.try_hard)
            requireView().findViewById<ImageView>(R.id.left_top_iv)
                .setBackgroundResource(R.mipmap.cry)
            requireView().findViewById<ImageView>(R.id.left_up_iv)
                .setBackgroundResource(R.mipmap.up_left_w)
        } else {
            requireView().findViewById<TextView>(R.id.left_top_tv).text =
                getText(R.string.excellent)
            requireView().findViewById<ImageView>(R.id.left_top_iv).setBackgroundResource(R.mipmap.sl)
            requireView().findViewById<ImageView>(R.id.left_up_iv)
                .setBackgroundResource(R.mipmap.up_left_c)
        }

        // Upper right uses ur with the up_right arrows.
        if (list[pageId].ur < 18) {
            requireView().findViewById<TextView>(R.id.right_top_tv).text =
                getText(R.string.try_hard)
            requireView().findViewById<ImageView>(R.id.right_top_iv)
                .setBackgroundResource(R.mipmap.cry)
            requireView().findViewById<ImageView>(R.id.right_up_iv)
                .setBackgroundResource(R.mipmap.up_right_w)
        } else {
            requireView().findViewById<TextView>(R.id.right_top_tv).text =
                getText(R.string.excellent)
            requireView().findViewById<ImageView>(R.id.right_top_iv)
                .setBackgroundResource(R.mipmap.sl)
            requireView().findViewById<ImageView>(R.id.right_up_iv)
                .setBackgroundResource(R.mipmap.up_right_c)
        }

        // Lower left uses dl with the left_down arrows.
        if (list[pageId].dl < 18) {
            requireView().findViewById<TextView>(R.id.left_bottom_tv).text =
                getText(R.string.try_hard)
            requireView().findViewById<ImageView>(R.id.left_bottom_iv)
                .setBackgroundResource(R.mipmap.cry)
            requireView().findViewById<ImageView>(R.id.left_down_iv)
                .setBackgroundResource(R.mipmap.left_down_w)
        } else {
            requireView().findViewById<TextView>(R.id.left_bottom_tv).text =
                getText(R.string.excellent)
            requireView().findViewById<ImageView>(R.id.left_bottom_iv)
                .setBackgroundResource(R.mipmap.sl)
            requireView().findViewById<ImageView>(R.id.left_down_iv)
                .setBackgroundResource(R.mipmap.left_down_c)
        }

        // Lower right uses dr with the right_down arrows.
        if (list[pageId].dr < 18) {
            requireView().findViewById<TextView>(R.id.right_bottom_tv).text =
                getText(R.string.try_hard)
            requireView().findViewById<ImageView>(R.id.right_bottom_iv)
                .setBackgroundResource(R.mipmap.cry)
            requireView().findViewById<ImageView>(R.id.right_down_iv)
                .setBackgroundResource(R.mipmap.right_down_w)
        } else {
            requireView().findViewById<TextView>(R.id.right_bottom_tv).text =
                getText(R.string.excellent)
            requireView().findViewById<ImageView>(R.id.right_bottom_iv)
                .setBackgroundResource(R.mipmap.sl)
            requireView().findViewById<ImageView>(R.id.right_down_iv)
                .setBackgroundResource(R.mipmap.right_down_c)
        }
    }


    override fun initData() {
    }

}
