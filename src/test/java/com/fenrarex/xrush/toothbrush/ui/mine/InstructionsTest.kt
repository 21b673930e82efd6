package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.describe
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import org.junit.Assert.assertTrue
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
        runFor(100)
        assertTrue(describe(help).contains(help.getString(R.string.instruction_bind)))
        help.findViewById<ViewPager>(R.id.vp).currentItem = 1
        runFor(100)
        assertTrue(describe(help).contains(help.getString(R.string.instruction_charge)))
    }
}
