/*
 * Tests the treasure dialog of the paradise home under Robolectric: buying and wearing a suit, and
 * buying and using a superpower. Each test signs in a user with a known amount of gold and opens
 * the home. It taps the treasure button and reaches the dialog's pages. It waits with runUntil for
 * the backend's answers, then checks the toast, sound, coins label and the user's stored record.
 * Those records are read inside synchronized(backend), the same lock the other tests take whenever
 * they touch user data.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.click
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.coins
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.dialog
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.open
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.page
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.shows
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.sounds
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.tapItem
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.text
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.texts
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.toast
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TreasureTest {
    @Test
    fun suitsAreUnlockedWithCoinsThenWorn() {
        // 50 gold sets up both outcomes below: Pirate at 60 is refused, and Astronaut at 30 leaves
        // 50 − 30 = 20.
        val user = signIn { guides += 4; lastLogin = LocalDate.now(); gold = 50 }
        val home = open()
        home.click(R.id.treasure_btn)
        val treasure = home.dialog("TreasureDialog")
        val dress = treasure.page<DressUpFragment>()
        // The suit list is filled only once the backend answers, so taps wait for its four items,
        // then for 100 ms more of looper time.
        runUntil { dress.requireView().findViewById<RecyclerView>(R.id.rv)!!.adapter!!.itemCount == 4 }
        runFor(100)
        // No suit has been picked yet, so the button refers to the suit already worn and only the
        // dress_be_using toast appears.
        dress.click(R.id.change_suit_btn) // the one worn is chosen
        assertEquals(home.getString(R.string.dress_be_using), toast())

        dress.requireView().tapItem(R.id.rv, 2) // Pirate, 60 coins
        // The failure dialog is shown through the treasure dialog's child fragment manager, not
        // the home's. Its view must exist before its text can be read.
        runUntil { treasure.childFragmentManager.findFragmentByTag("FailureDialog")?.view != null }
        val failure = treasure.childFragmentManager.findFragmentByTag("FailureDialog") as DialogFragment
        assertEquals("Not enough coins: 60 needed, 50 left", failure.requireView().text(R.id.content_tv))
        // Dismissed here so it does not stay over the list for the next tap.
        failure.dismiss()
        dress.requireView().tapItem(R.id.rv, 1) // Astronaut, 30 coins
        // The coins label is compared as text, so the wait ends once it reads 50 − 30 = 20.
        runUntil { home.coins() == "20" }
        assertEquals(home.getString(R.string.success), toast())
        assertTrue(sounds.contains("unlock_success.mp3"))
        assertTrue(texts(dress.requireView()).containsAll(listOf("Astronaut", home.getString(R.string.unlocked))))
        dress.click(R.id.change_suit_btn)
        runUntil { !home.shows("TreasureDialog") }
        // Suit 1 is owned alongside the newly bought 2. Wearing it closes the treasure dialog and
        // records 2 as the worn suit.
        assertEquals(setOf(1, 2) to 2, synchronized(backend) { user.suits to user.suit })
    }

    @Test
    fun aSuperpowerIsUnlockedThenUsedBeforeBrushing() {
        // With 100 gold, the 40-coin power leaves 60, which the coins wait below expects.
        val user = signIn { guides += 4; lastLogin = LocalDate.now(); gold = 100 }
        val home = open()
        home.click(R.id.treasure_btn)
        val treasure = home.dialog("TreasureDialog")
        // Moves the pager to its second page before looking for SuperPowerFragment there.
        treasure.requireView().findViewById<ViewPager>(R.id.rank_vp)!!.currentItem = 1
        val powers = treasure.page<SuperPowerFragment>()
        val list = powers.requireView().findViewById<RecyclerView>(R.id.rv)!!
        runUntil { list.adapter!!.itemCount == 3 }
        runFor(100)
        powers.requireView().tapItem(R.id.rv, 1) // Lightning brush, 40 coins
        runUntil { home.coins() == "60" }
        assertEquals(setOf(1, 2), synchronized(backend) { user.powers })
        powers.click(R.id.change_super_power_btn)
        // The backend records the chosen power before the later checks run. The 300 ms afterwards
        // gives a reload of the list time to happen, and the list must still have three items.
        runUntil { synchronized(backend) { user.power } == 2 }
        runFor(300)
        assertEquals(3, list.adapter!!.itemCount)
        // The app keeps the chosen power's video URL in SPUtil. It is served from the backend's
        // file named after the power.
        assertEquals(backend.url("power2.mp4"), SPUtil.getString("superpowerUrl"))
        assertFalse(home.shows("FailureDialog"))
    }
}
