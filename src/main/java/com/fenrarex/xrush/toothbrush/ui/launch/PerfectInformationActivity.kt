/*
 * Runs a baby-profile setup flow in a ViewPager2 whose swiping is turned off, so pages change only
 * in code. Forward moves arrive as page numbers posted on the Bus under "next", and the back
 * button steps one page down. Each page change updates the step indicator, the prompt text and
 * back's visibility, and records the page in index. The hardware back key quits the process only
 * on a second press within two seconds.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.EditBabyInfoVpAdapter
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import com.fenrarex.xrush.toothbrush.uitl.Bus

import kotlinx.android.synthetic.main.activity_perfect_information.*

class PerfectInformationActivity : BaseActivity() {
    // Time of the last back press that showed the toast. While it is 0, the first press always
    // shows the toast instead of exiting.
    private var firstTime: Long = 0
    // Current page, kept in step by onPageSelected; the back button subtracts one from it.
    var index = 0


    override fun initView() {

        sv.setIndexPainColor(0)


        content.text = resources.getText(R.string.nice_to_meet_you_baby_nickname)
        vp.adapter = EditBabyInfoVpAdapter(this)
        vp.isUserInputEnabled = false
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                sv.setIndexPainColor(position)
                index = position
                when (position) {

                    // Page 0 hides back because there is no earlier page, and pages 1 to 5 show
                    // it. Any other position leaves the text and button unchanged.
                    0 -> {
                        back.visibility = View.GONE
                        content.text = vp.resources.getText(R.string.nice_to_meet_you_baby_nickname)
                    }
                    1 -> {
                        content.text = vp.resources.getText(R.string.boys_and_girls_are_good)
                        back.visibility = View.VISIBLE
                    }
                    2 -> {
                        content.text = vp.resources.getText(R.string.remember_to_perfect_baby_birthday)
                        back.visibility = View.VISIBLE
                    }
                    3 -> {
                        content.text = vp.resources.getText(R.string.make_sure_the_hand_of_baby)
                        back.visibility = View.VISIBLE
                    }
                    4 -> {
                        content.text = vp.resources.getText(R.string.replace_toothbrush_in_three_months)
                        back.visibility = View.VISIBLE
                    }
                    5 -> {
                        content.text = vp.resources.getText(R.string.brush_your_teeth_twice_a_day)
                        back.visibility = View.VISIBLE
                    }
                }
            }

        })
    }


    override fun initData() {
        Bus.receiver<Int>("next").observe(this, {
            // The posted value is used directly as the target page. For example,
            // ReplaceToothbrushNextClickListener sends 5, which jumps to the last page handled
            // above.
            vp.currentItem = it!!
        })
    }

    override fun initListener() {
        back.setOnClickListener {
            // For example, on page 3 this goes to page 2. The button is hidden on page 0.
            vp.currentItem = index - 1
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_perfect_information
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val secondTime = System.currentTimeMillis()
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Exit only when back is pressed twice within two seconds
                if (secondTime - firstTime < 2000) {
                    System.exit(0)
                } else {
                    Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show()
                    // Starts a new two-second window from this press.
                    firstTime = System.currentTimeMillis()
                }
                // Returning true consumes the key, so the default back handling does not finish
                // the activity.
                true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }


}
