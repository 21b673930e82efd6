/*
 * Opens the instructions screen from Mine and checks that its pager shows the binding page first
 * and the charging page second. Because the pager keeps both pages laid out, shown() picks the
 * child whose left edge matches the pager's scroll offset.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstructionsTest {

    @Test
    fun twoPagesOfInstructions() {
        signIn()
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.findViewById<View>(R.id.instructions_for_use_layout).performClick()
        val help = openNext(mine) as InstructionsForUseActivity
        val pager = help.findViewById<ViewPager>(R.id.vp)
        // the page in the pager's window (the other one is laid out beside it)
        fun shown() = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.width > 0 && it.left == pager.scrollX }
            .findViewById<TextView>(R.id.instruction_tv).text.toString()
        // Lets the pager lay out its pages so that their widths and offsets are set.
        runFor(100)
        assertEquals(help.getString(R.string.instruction_bind), shown())
        // Without smooth scrolling, the scroll offset jumps straight to the second page.
        pager.setCurrentItem(1, false)
        runFor(100)
        assertEquals(help.getString(R.string.instruction_charge), shown())
    }
}
