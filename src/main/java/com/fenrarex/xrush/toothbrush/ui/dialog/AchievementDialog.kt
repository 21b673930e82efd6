/*
 * Shows a ranking dialog with a two-page pager and two tab labels kept in step with it: tapping a
 * label moves the pager, and the resulting page change recolors the labels. The title opens a help
 * text in a separate tips dialog, and the close icon dismisses. Its height comes from a share of
 * the screen height instead of from the layout.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.RankVpAdapter
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil

class AchievementDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(args: Bundle? = null): AchievementDialog {
            val fragment = AchievementDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutId() = R.layout.fragment_dialog_achievement

    override fun initData() {

    }

    override fun initView() {
        // RankVpAdapter is built on childFragmentManager, so the ranking pages are child fragments
        // owned by this dialog rather than by the host screen.
        requireView().findViewById<ViewPager>(R.id.rank_vp).adapter =
            RankVpAdapter(childFragmentManager)
        requireView().findViewById<ImageView>(R.id.dialog_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.title)
            .setOnClickListener {
                // The help text opens as its own TipsDialog on the parent fragment manager, so it
                // is stacked over this dialog instead of nested inside it.
                TipsDialog.newInstance(getString(R.string.des_for_achievement)).show(parentFragmentManager,"TaskDialog")
            }
        requireView().findViewById<ViewPager>(R.id.rank_vp).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only positions 0 and 1 recolor the labels: the selected page's label gets the
                // first color and the other label the second. Any other position leaves both
                // colors unchanged.
                when(position){
                    0->{
                        requireView().findViewById<TextView>(R.id.whole_country).setTextColor(Color.parseColor("#2ebf83"))
                        requireView().findViewById<TextView>(R.id.local).setTextColor(Color.parseColor("#999999"))
                        }
                    1->{
                        requireView().findViewById<TextView>(R.id.whole_country).setTextColor(Color.parseColor("#999999"))
                        requireView().findViewById<TextView>(R.id.local).setTextColor(Color.parseColor("#2ebf83"))
                        }
                }
            }
        })
        // Tapping a label only sets the pager item; the label colors then change through
        // onPageSelected above.
        requireView().findViewById<TextView>(R.id.whole_country).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.rank_vp).currentItem = 0
        }
        requireView().findViewById<TextView>(R.id.local).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.rank_vp).currentItem = 1
        }
    }


    override fun getHeight(): Int {
        // The dialog is 80% of the screen height, truncated to whole pixels, so 2340 px gives
        // 1872. context!! throws if the fragment is not attached.
        return (DisplayUtil.getScreenHeight(context!!) * 0.8).toInt()
    }
}
