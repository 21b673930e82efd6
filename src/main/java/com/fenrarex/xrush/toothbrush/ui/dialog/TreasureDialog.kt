/*
 * Shows a tabbed dialog whose ViewPager pages come from TreasureVpAdapter, with two text tabs
 * above the pager. Tapping a tab only sets the pager's current item, and the pager's page-selected
 * callback then recolors both tabs, so the highlight follows taps and swipes alike. A tap on the
 * title opens a tips dialog, and the close icon dismisses this dialog. A Bus event under the key
 * close_treasure_dialog also dismisses it.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.TreasureVpAdapter
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil

class TreasureDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(bundle: Bundle? = null) = TreasureDialog().apply {
            arguments = bundle
        }
    }

    override fun layoutId(): Int = R.layout.fragment_dialog_treasure

    override fun initView() {
        // The adapter is given the child fragment manager, so the page fragments are managed
        // inside this dialog and go away with it.
        requireView().findViewById<ViewPager>(R.id.rank_vp).adapter =
            TreasureVpAdapter(childFragmentManager)
        requireView().findViewById<ImageView>(R.id.dialog_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.title).setOnClickListener {
            TipsDialog.newInstance(getString(R.string.des_for_treasure))
                .show(parentFragmentManager, "TaskDialog")
        }
        requireView().findViewById<ViewPager>(R.id.rank_vp).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The selected tab turns #2ebf83 and the other turns #999999; positions other than
                // 0 and 1 leave the colors unchanged. The page shown when the dialog opens does
                // not fire this callback, so the starting colors come from the layout.
                when (position) {
                    0 -> {
                        requireView().findViewById<TextView>(R.id.dress_up_iv).setTextColor(
                            Color.parseColor(
                                "#2ebf83"
                            )
                        )
                        requireView().findViewById<TextView>(R.id.super_power_iv).setTextColor(
                            Color.parseColor(
                                "#999999"
                            )
                        )
                    }
                    1 -> {
                        requireView().findViewById<TextView>(R.id.dress_up_iv).setTextColor(
                            Color.parseColor(
                                "#999999"
                            )
                        )
                        requireView().findViewById<TextView>(R.id.super_power_iv).setTextColor(
                            Color.parseColor(
                                "#2ebf83"
                            )
                        )
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        requireView().findViewById<TextView>(R.id.dress_up_iv).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.rank_vp).currentItem = 0
        }
        requireView().findViewById<TextView>(R.id.super_power_iv).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.rank_vp).currentItem = 1
        }
    }

    override fun initData() {
        // The observer is bound to this dialog as its owner, so a value posted under this key from
        // elsewhere in the app closes it.
        Bus.observe<Boolean>(owner = this, key = "close_treasure_dialog") {
            dismiss()
        }
    }

    override fun getHeight(): Int {
        // Height is 70% of the screen height, truncated: a 2000 px screen gives 1400. The !!
        // requires the dialog to be attached to a context when this is called.
        return (DisplayUtil.getScreenHeight(context!!) * 0.7).toInt()
    }
}
