/*
 * Checks the screen that asks how long the current brush has been used. The answer is saved to the
 * hasused preference as days and sent to the backend as brushSince, which is today minus those
 * days. On success the screen finishes with a Success toast; when the backend rejects the user it
 * stays open with Failed.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.widget.RadioButton
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ToothbrushReplacementTest {

    private fun open() = Robolectric.buildActivity(ToothbrushReplacementActivity::class.java).setup().get()

    @Test
    fun tellingHowLongTheBrushHasBeenUsed() {
        val user = signIn { brushSince = LocalDate.now().minusDays(100) }
        // A stored 30 preselects a_month. Choosing two_weeks then stores 14 and sets brushSince to
        // today minus 14.
        SPUtil.saveValue("hasused", 30)
        val a = open()
        assertTrue(a.findViewById<RadioButton>(R.id.a_month).isChecked)
        a.findViewById<RadioButton>(R.id.two_weeks).performClick()
        a.findViewById<android.view.View>(R.id.sure).performClick()
        runUntil { a.isFinishing }
        assertEquals("Success", ShadowToast.getTextOfLatestToast())
        assertEquals(14, SPUtil.getInt("hasused"))
        assertEquals(LocalDate.now().minusDays(14), synchronized(backend) { user.brushSince })
    }

    @Test
    fun aNewBrushAndARefusedAnswer() {
        val user = signIn { brushSince = LocalDate.now().minusDays(100) }
        val a = open()
        // With no hasused stored, no option starts checked.
        listOf(R.id.new_toothbrush, R.id.two_weeks, R.id.a_month, R.id.two_months).forEach {
            assertFalse(a.findViewById<RadioButton>(it).isChecked)
        }
        a.findViewById<RadioButton>(R.id.two_months).performClick()
        // Only the last radio choice counts: new_toothbrush after two_months means 0 days and
        // brushSince today.
        a.findViewById<RadioButton>(R.id.new_toothbrush).performClick()
        a.findViewById<android.view.View>(R.id.sure).performClick()
        runUntil { a.isFinishing }
        assertEquals(0, SPUtil.getInt("hasused", -1))
        assertEquals(LocalDate.now(), synchronized(backend) { user.brushSince })
        // the backend doesn't know the user: "failed", and the screen stays
        SPUtil.saveValue("userID", "-1")
        val b = open()
        b.findViewById<RadioButton>(R.id.a_month).performClick()
        b.findViewById<android.view.View>(R.id.sure).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "Failed" }
        assertEquals("Failed", ShadowToast.getTextOfLatestToast())
        assertFalse(b.isFinishing)
        // hasused keeps the 0 from the earlier answer, so the failed request changed nothing.
        assertEquals(0, SPUtil.getInt("hasused", -1))
    }
}
