/*
 * Walks a new user through the paradise home's first-run tour, and checks that a finished tour
 * stays hidden. The first test chains one GuideMaskDialog after another by tag, from feed_guide to
 * brush_teeth_guide. For each step it reads the description through guide and taps the highlight
 * through ParadiseHome.tapHighlight, which waits for the dialog by tag before touching it. A
 * step's dialog appears only after the previous highlight is tapped, so the assertions must keep
 * this order. The user's guides are read under the backend lock.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.click
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.coins
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.dialog
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.open
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.shows
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.tapHighlight
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.text
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.toast
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuideTourTest {
    /**
     * ParadiseHome.dialog waits until the tagged dialog has a view; this returns the text of that
     * view's content_tv.
     */
    private fun ParadiseActivity.guide(tag: String) = dialog(tag).requireView().text(R.id.content_tv)

    @Test
    fun theFirstRunTourGoesFeedTreasureQuestBrushAndReportsEachStep() {
        val user = signIn()
        val home = open()
        // The daily reward has to be collected before feed_guide is expected to show.
        home.dialog("ReceiveCoinDialog").click(R.id.receive_btn)
        assertEquals(home.getString(R.string.guide_feed_des), home.guide("feed_guide"))
        home.tapHighlight("feed_guide")
        home.dialog("ReceiveCoinDialog").let { repeat(2) { _ -> it.click(R.id.receive_btn) } } // the coins of the first meal, tapped twice
        runFor(600)
        // This counts fragments by tag rather than finding one, so a second dress_guide added
        // after the meal would fail here.
        assertEquals(1, home.supportFragmentManager.fragments.count { it.tag == "dress_guide" })
        assertEquals(home.getString(R.string.guide_treasure_des), home.guide("dress_guide"))
        home.tapHighlight("dress_guide")
        assertEquals(home.getString(R.string.guide_dress_des), home.guide("dress_unlock_guide"))
        home.tapHighlight("dress_unlock_guide")
        assertEquals(home.getString(R.string.guide_dress_use_des), home.guide("dress_use_guide"))
        home.tapHighlight("dress_use_guide")
        assertEquals(home.getString(R.string.guide_quest_des), home.guide("quest_guide"))
        // The quest mask shows without TreasureDialogForGuide being open beside it.
        assertFalse(home.shows("TreasureDialogForGuide"))
        home.tapHighlight("quest_guide")
        assertEquals(home.getString(R.string.guide_quest_get_coin_des), home.guide("quest_get_coin_guide"))
        home.tapHighlight("quest_get_coin_guide")
        assertEquals(home.getString(R.string.guide_brush_teeth_btn_des), home.guide("brush_teeth_guide"))
        runUntil { home.coins() == "35" } // 10 a day, 5 for the meal, 20 for the tour
        assertFalse(home.shows("TaskDialogForGuide"))
        home.tapHighlight("brush_teeth_guide")
        // After the last highlight, Guide_Step holds 500, the same value the second test expects
        // when the tour is skipped.
        assertEquals(500, SPUtil.getInt("Guide_Step", 0))
        // Waiting for three entries before comparing the set avoids checking a list that is still
        // being filled.
        runUntil { synchronized(backend) { user.guides.size == 3 } }
        assertEquals(setOf(1, 2, 4), synchronized(backend) { user.guides.toSet() })
        runFor(500)
        assertEquals(home.getString(R.string.turn_on_bluetooth_service), toast()) // the brush button was pressed
    }

    @Test
    fun aFinishedTourIsNotShownAgain() {
        // With 4 already among the user's guides, the tour counts as done; 4 is one of the values
        // the first test sees recorded.
        signIn { guides += 4 }
        val home = open()
        home.dialog("ReceiveCoinDialog").click(R.id.receive_btn)
        runFor(500)
        assertEquals(500, SPUtil.getInt("Guide_Step", 0))
        // Each fragment maps to whether its tag ends with _guide, and only distinct results are
        // kept. listOf(false) means no guide fragment exists and at least one fragment does, since
        // an empty list would fail.
        assertEquals(listOf(false), home.supportFragmentManager.fragments.map { it.tag?.endsWith("_guide") == true }.distinct())
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }
}
