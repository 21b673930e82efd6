/*
 * Opens the sensitivity screen from Mine twice. It checks that a chosen sample count is stored
 * under "sensitivity" and is shown checked again when the screen is built anew.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.RadioButton
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SensitivityTest {

    private fun open(): SensitivityActivity {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.findViewById<View>(R.id.sensitivity_setting_layout).performClick()
        return openNext(mine) as SensitivityActivity
    }

    /**
     * Each radio button carries its sample count as a text tag, so a value of 4 finds the button
     * tagged "4".
     */
    private fun button(a: SensitivityActivity, samples: Int) =
        a.findViewById<View>(R.id.sensitivity_rg).findViewWithTag<RadioButton>(samples.toString())

    @Test
    fun choiceIsSavedAndShownAgain() {
        signIn()
        val first = open()
        // With nothing saved, the screen checks 8, the same default that the assertion below reads
        // back with.
        assertTrue(button(first, 8).isChecked)
        button(first, 4).performClick()
        assertEquals(4, SPUtil.getInt("sensitivity", 8))
        val second = open()
        assertTrue(button(second, 4).isChecked)
        assertTrue(!button(second, 8).isChecked)
    }
}
