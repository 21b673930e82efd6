/*
 * Runs a four-page guide carousel whose page changes drive both a row of four indicator dots and a
 * button leading to login. Reaching the last page records the "Guide" preference, so the guide is
 * marked as seen. It also reveals the button that opens LoginActivity and closes the guide. Any
 * other page hides that button again.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.GuideAdapter
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.startActivity

class GuideActivity : BaseActivity(){

    override fun initView() {
        // GuideAdapter supplies the pages. The position checks below assume pages are numbered 0
        // to 3.
        vp.adapter = GuideAdapter(this@GuideActivity)
        vp.addOnPageChangeListener(object :ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // This callback only fires on a page change, so switchDot is not called here for the
            // initial page.
            override fun onPageSelected(position: Int) {
                // Index 3 is the fourth and last page. Reaching it is taken as finishing the
                // guide.
                if (position ==3){
                    SPUtil.saveValue("Guide",true)
                    goto_xrush.visibility=View.VISIBLE
                    // A fresh listener replaces the previous one each time page 3 is selected.
                    // Only the latest listener stays attached.
                    goto_xrush.setOnClickListener(object  :View.OnClickListener{
                        override fun onClick(v: View?) {
                            this@GuideActivity.startActivity<LoginActivity>()
                            // Finishing removes the guide from the back stack, so pressing back
                            // from login does not return here.
                            finish()
                        }
                    })
                }else{
                    // Leaving the last page hides the button again, so it is only usable while
                    // page 3 is shown.
                    if (goto_xrush.visibility==View.VISIBLE){
                        goto_xrush.visibility=View.GONE
                    }
                }
                switchDot(position)
            }
        })
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun getLayoutResId()=R.layout.activity_guide

    /**
     * Exactly one dot is shown as selected for each position. For example, position 2 highlights
     * dot_thr and unselects the other three.
     */
    fun switchDot(position:Int){
        when(position){
            0->{
                dot_one.setImageResource(R.drawable.dot_bg_selected)
                dot_two.setImageResource(R.drawable.dot_bg_unselected)
                dot_thr.setImageResource(R.drawable.dot_bg_unselected)
                dot_four.setImageResource(R.drawable.dot_bg_unselected)
            }
            1->{
                dot_one.setImageResource(R.drawable.dot_bg_unselected)
                dot_two.setImageResource(R.drawable.dot_bg_selected)
                dot_thr.setImageResource(R.drawable.dot_bg_unselected)
                dot_four.setImageResource(R.drawable.dot_bg_unselected)
            }
            2->{
                dot_one.setImageResource(R.drawable.dot_bg_unselected)
                dot_two.setImageResource(R.drawable.dot_bg_unselected)
                dot_thr.setImageResource(R.drawable.dot_bg_selected)
                dot_four.setImageResource(R.drawable.dot_bg_unselected)
            }
            3->{
                dot_one.setImageResource(R.drawable.dot_bg_unselected)
                dot_two.setImageResource(R.drawable.dot_bg_unselected)
                dot_thr.setImageResource(R.drawable.dot_bg_unselected)
                dot_four.setImageResource(R.drawable.dot_bg_selected)
            }
            else->{
                // An out-of-range position falls back to highlighting the first dot, as position 0
                // does.
                dot_one.setImageResource(R.drawable.dot_bg_selected)
                dot_two.setImageResource(R.drawable.dot_bg_unselected)
                dot_thr.setImageResource(R.drawable.dot_bg_unselected)
                dot_four.setImageResource(R.drawable.dot_bg_unselected)
            }
        }
    }
}
