/*
 * Tests the Book of Wisdom activity on a landscape screen 667 by 375 dp: the planet path, star
 * details, unlocking a planet, and playing and unlocking stories. openTree builds the activity
 * while holding the backend's lock, then waits until the path, story title and coins label are
 * filled in. star finds a planet among the path's laid-out children only, so a star that is not
 * drawn yields null. The tests change user records under the same lock between taps, so each tap
 * meets the backend's current values.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.playToEnd
import com.fenrarex.xrush.toothbrush.start.recordSounds
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.JZMediaIjk
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.StoryJz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Opens the Book of Wisdom, its tour done; the first frame comes before the backend's answers, as on a phone. */
fun openTree(): TreeOfWisdomActivity {
    // The step is read when the activity starts, so it has to be stored before the activity is
    // built.
    SPUtil.saveValue("Guide_Step_For_Wisdom", 300)
    val tree = synchronized(backend) {
        // runFor(50) runs inside the lock, so the activity's first 50 ms of main-looper work come
        // before the lock is released.
        Robolectric.buildActivity(TreeOfWisdomActivity::class.java).setup().get().also { runFor(50) }
    }
    // Ready once Earth is laid out on the path, a story title is shown and the coins label has
    // changed from "0".
    runUntil { tree.star("Earth") != null && tree.text(R.id.story_title_tv).isNotEmpty() && tree.text(R.id.coin_value_tv) != "0" }
    // A further second of looper time, so views have reached their final places before the tests
    // read positions and visibility.
    runFor(1000)
    return tree
}

private fun TreeOfWisdomActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The star of that name on the path, as laid out. */
fun TreeOfWisdomActivity.star(name: String): View? = findViewById<RecyclerView>(R.id.start_rv).let { rv ->
    (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.title)?.text == name }
}

/**
 * Screen size and orientation fix where the path's stars are laid out, which the position checks
 * below depend on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w667dp-h375dp-land")
class TreeOfWisdomTest {

    /**
     * Runs 100 ms first so pending shows and dismissals have landed. It returns null when no
     * fragment has the tag, which the cancel check relies on.
     */
    private fun TreeOfWisdomActivity.dialog(tag: String): DialogFragment? {
        runFor(100)
        return supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    }

    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Centre in the parent's coordinates; y grows downward, so a smaller second value means higher
     * on screen.
     */
    private fun View.center() = Pair(left + width / 2, top + height / 2)

    @Test
    fun starsLieAlongTheCurveUpToTheFirstLockedOne() {
        val user = signIn()
        val tree = openTree()
        val earth = tree.star("Earth")!!
        val moon = tree.star("Moon")!!
        // Mars comes after Moon, the first locked planet, so it is not laid out and star returns
        // null.
        assertNull(tree.star("Mars"))
        // the path climbs from the bottom left to the top right
        assertTrue(moon.center().first > earth.center().first && moon.center().second < earth.center().second)
        // Earth is already unlocked and shows no price, while Moon shows its price of 50.
        assertEquals(View.INVISIBLE, earth.findViewById<View>(R.id.coin_value_layout).visibility)
        assertEquals("50", moon.findViewById<TextView>(R.id.coin_value_tv).text.toString())
        assertEquals(synchronized(backend) { user.gold }.toString(), tree.text(R.id.coin_value_tv))

        // Tapping the star's animated view opens its details dialog.
        moon.findViewById<View>(R.id.startanim).performClick()
        val details = tree.dialog("StarDetailsDialog")!!
        assertEquals("Moon", details.text(R.id.star_name_tv))
        assertEquals("Quiet craters and moon rabbits", details.text(R.id.des_tv))
        assertEquals("3+", details.text(R.id.animal_count_tv))
        details.requireView().findViewById<View>(R.id.cancel_btn).performClick()
        // After cancel, the helper's 100 ms wait lets the dismissal finish, so the lookup finds
        // nothing.
        assertNull(tree.dialog("StarDetailsDialog"))
    }

    @Test
    fun unlockingTheNextPlanetSpendsCoins() {
        val user = signIn { gold = 30; stars[1] = 3 }
        val tree = openTree()
        // the child slides the path along until the locked planet is in the middle
        tree.findViewById<RecyclerView>(R.id.start_rv).smoothScrollBy(100, 0)
        runFor(1000)
        fun unlock() = tree.star("Moon")!!.findViewById<View>(R.id.unlock_btn)
        // Only the locked planet has a visible unlock button.
        assertEquals(View.VISIBLE, unlock().visibility)
        assertEquals(View.INVISIBLE, tree.star("Earth")!!.findViewById<View>(R.id.unlock_btn).visibility)

        unlock().performClick()          // 50 coins needed, only 40
        runUntil { tree.dialog("FailureDialog") != null }
        assertEquals("Not enough coins: 50 needed, 40 left", tree.dialog("FailureDialog")!!.text(R.id.content_tv))
        tree.dialog("FailureDialog")!!.dismiss()

        // Enough gold now, but only 2 of Earth's animals are lit, so the refusal is about the
        // animals instead of coins.
        synchronized(backend) { user.gold = 80; user.stars[1] = 2 }
        unlock().performClick()          // Earth still has an animal to light
        runUntil { tree.dialog("FailureDialog") != null }
        assertEquals("Light up all the animals of Earth first", tree.dialog("FailureDialog")!!.text(R.id.content_tv))
        tree.dialog("FailureDialog")!!.dismiss()

        synchronized(backend) { user.stars[1] = 3 }
        // Recording starts just before the last unlock, so only the sounds of this unlock are
        // captured.
        val sounds = recordSounds()
        unlock().performClick()
        runUntil { tree.dialog("UnlockSuccessDialog") != null }
        assertEquals("Moon", tree.dialog("UnlockSuccessDialog")!!.text(R.id.lock_start_name))
        // 80 − 50 = 30 gold left, and Moon's id 2 is now a key of the unlocked planets.
        synchronized(backend) { assertEquals(30, user.gold); assertTrue(2 in user.stars) }
        // Once Moon is unlocked, Mars is the first locked planet and joins the path.
        runUntil { tree.text(R.id.coin_value_tv) == "30" && tree.star("Mars") != null }
        // The extra 1.2 s makes sure no further sound follows; the list must hold exactly one.
        runFor(1200)
        assertEquals(listOf("unlock_success.mp3"), sounds)
    }

    @Test
    fun storiesPlayAndALockedOneUnlocks() {
        // The locked second story costs 10 here, so 25 gold drops to 15.
        val user = signIn { gold = 25 }
        val tree = openTree()
        // Switches the screen to the stories; the first one is unlocked, so its button reads
        // enter_story.
        tree.findViewById<View>(R.id.story_btn).performClick()
        runFor(500)
        assertEquals("The sugar bug", tree.text(R.id.story_title_tv))
        assertEquals(tree.getString(R.string.enter_story), tree.text(R.id.enter_story))

        tree.findViewById<View>(R.id.enter_story).performClick()
        val video = tree.findViewById<StoryJz>(R.id.story)
        assertTrue(video.isShown)
        // The video comes from the backend's file named after story 1 and plays through
        // JZMediaIjk.
        assertEquals(backend.url("story1.mp4"), video.jzDataSource.currentUrl.toString())
        assertTrue(video.mediaInterface is JZMediaIjk)
        playToEnd(video)
        assertTrue(tree.findViewById<View>(R.id.click_tip).isShown)   // replay, go on, or leave
        // Replay hides the end-of-story choices and plays again, and they return when the video
        // ends.
        tree.findViewById<View>(R.id.replay).performClick()
        assertEquals(View.GONE, tree.findViewById<View>(R.id.click_tip).visibility)
        playToEnd(video)
        assertTrue(tree.findViewById<View>(R.id.click_tip).isShown)
        tree.findViewById<View>(R.id.drop_out).performClick()
        assertEquals(View.GONE, video.visibility)

        // a swipe brings the next story, still locked
        tree.findViewById<RecyclerView>(R.id.footprint_rv).fling(4000, 0)
        runFor(1000)
        assertEquals("Tooth fairy", tree.text(R.id.story_title_tv))
        assertEquals(tree.getString(R.string.unlock_story), tree.text(R.id.enter_story))
        // On a locked story the same button unlocks it, spending coins without a confirmation
        // step.
        tree.findViewById<View>(R.id.enter_story).performClick()
        runUntil { tree.dialog("UnlockSuccessDialog") != null }
        assertEquals("Tooth fairy", tree.dialog("UnlockSuccessDialog")!!.text(R.id.lock_start_name))
        synchronized(backend) { assertEquals(15, user.gold); assertTrue(2 in user.stories) }
        // Once the story is unlocked, the button returns to its enter_story text.
        runUntil { tree.text(R.id.enter_story) == tree.getString(R.string.enter_story) }
    }

    @Test
    fun aSwipeBeforeTheStoriesHaveComeKeepsTheFirst() {
        signIn()
        SPUtil.saveValue("Guide_Step_For_Wisdom", 300)
        // The tap and fling happen inside the lock, before any stories have come from the backend.
        // The first story must still be the one shown once they arrive.
        val tree = synchronized(backend) {
            Robolectric.buildActivity(TreeOfWisdomActivity::class.java).setup().get().also {
                it.findViewById<View>(R.id.story_btn).performClick()
                it.findViewById<RecyclerView>(R.id.footprint_rv).fling(4000, 0)
            }
        }
        runUntil { tree.text(R.id.story_title_tv).isNotEmpty() }
        assertEquals("The sugar bug", tree.text(R.id.story_title_tv))
    }
}
