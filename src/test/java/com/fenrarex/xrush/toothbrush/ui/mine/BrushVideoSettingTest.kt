/*
 * Checks the brushing-video settings screen reached from Mine: which presenters are locked, and
 * whether the chosen presenter and language reach the backend. open() navigates there from Mine,
 * waits for the two-item presenter list and selects the toothbrush tab. save() taps save, waits
 * for the toast and then tests the backend user while holding the backend lock. Each test signs in
 * its own user and shapes it before opening the screen.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.server.Brush
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class BrushVideoSettingTest {

    private fun open(): Pair<BrushVideoSettingActivity, RecyclerView> {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.findViewById<View>(R.id.tutorial_settings_layout).performClick()
        val b = openNext(mine) as BrushVideoSettingActivity
        val rv = b.findViewById<RecyclerView>(R.id.tooth_brush)
        // The adapter fills asynchronously, and item() needs laid-out holders, so the test waits
        // for both presenters before going on.
        runUntil { rv.adapter!!.itemCount == 2 }
        b.findViewById<View>(R.id.toothbrush).performClick()
        // Gives the tab switch time to settle before any view holder is looked up.
        runFor(100)
        return b to rv
    }

    private fun RecyclerView.item(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    private fun save(b: BrushVideoSettingActivity, saved: () -> Boolean) {
        ShadowToast.reset()
        b.findViewById<View>(R.id.save_setting).performClick()
        // After the reset, the wait sees only the toast that this save produces.
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(b.getString(R.string.success), ShadowToast.getTextOfLatestToast())
        // The predicate reads fields that the backend side writes, so it runs under the backend
        // lock.
        assertEquals(true, synchronized(backend) { saved() })
    }

    @Test
    fun aLockedPresenterSaysSoAndTheLanguageIsSaved() {
        val user = signIn()
        val (b, rv) = open()
        // With a fresh user, only the second presenter shows its lock.
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { rv.item(it).findViewById<View>(R.id.lock).visibility })
        rv.item(1).performClick()
        assertEquals(b.getString(R.string.locked), ShadowToast.getTextOfLatestToast())
        b.findViewById<View>(R.id.character).performClick()
        b.findViewById<View>(R.id.english).performClick()
        // Tapping the locked presenter changes nothing, so presenter stays 0 while the English
        // choice sets language to 1.
        save(b) { user.presenter == 0 && user.language == 1 }
    }

    @Test
    fun anUnlockedPresenterIsChosen() {
        val user = signIn {
            language = 1
            // Ten recorded brushes are enough here to unlock the second presenter.
            repeat(10) { brushes += Brush(LocalDateTime.now(), 120, 80, 25, 25, 25, 25, "", true) }
        }
        val (b, rv) = open()
        rv.item(1).performClick()
        b.findViewById<View>(R.id.character).performClick()
        b.findViewById<View>(R.id.english).performClick()
        save(b) { user.presenter == 1 && user.language == 1 }
    }
}
