package com.fenrarex.xrush.toothbrush

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.recordSounds
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.ui.paradise.DataActivity
import com.fenrarex.xrush.toothbrush.ui.paradise.TreeOfWisdomActivity
import com.fenrarex.xrush.toothbrush.ui.paradise.openTree
import com.fenrarex.xrush.toothbrush.ui.paradise.star
import com.fenrarex.xrush.toothbrush.uitl.Bus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w667dp-h375dp-land")
class WebActivityTest {

    private fun WebActivity.page(): String? {
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) }
        }
        return shadowOf(find(findViewById(R.id.content))!!).lastLoadedUrl
    }

    /** The planet page as BrushTeethActivity opens it after a check-in lit an animal. */
    private fun openAfterCheckIn(vararg extras: Pair<String, Any>): WebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("starUrl", backend.url("star1.html")).putExtra("lockAnimName", "Dolphin").putExtra("animalId", 2)
            .putExtra("animalUrl", backend.url("star1_animal2.png")).putExtra("startId", 1)
            .putExtra("showLockAnim", true).putExtra("isTip", false)
        for ((k, v) in extras) if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as Int)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    @Test
    fun anUnlockedStarOpensItsPlanetPage() {
        signIn { stars[1] = 2 }
        val tree = openTree()
        val sounds = recordSounds()
        tree.star("Earth")!!.findViewById<View>(R.id.startanim).performClick()
        val web = openNext(tree) as WebActivity
        runFor(600)
        assertEquals(backend.url("star1.html") + "?num=2", web.page())
        assertEquals(View.GONE, web.findViewById<View>(R.id.lock_anim_layout).visibility)
        assertEquals(View.GONE, web.findViewById<View>(R.id.data).visibility)
        assertEquals(listOf("enter_earth.mp3"), sounds)
        web.findViewById<View>(R.id.book).performClick()        // back to the book it came from
        assertTrue(web.isFinishing)
        assertNull(shadowOf(web).nextStartedActivity)
    }

    @Test
    fun aNewAnimalShowsTheUnlockAnimationThenTheRecords() {
        val sounds = recordSounds()
        val tips = mutableListOf<Boolean>()
        Bus.with<Boolean>("Tip").observeForever { tips += it }
        val web = openAfterCheckIn("isTip" to true)
        val lock = web.findViewById<View>(R.id.lock_anim_layout)
        assertTrue(lock.isShown)
        assertEquals("Dolphin", web.findViewById<TextView>(R.id.lock_anim_name).text.toString())
        assertEquals(backend.url("star1.html") + "?num=2", web.page())
        runFor(100)
        assertEquals(listOf("lock_y_earth.mp3"), sounds)
        runFor(3000)
        assertEquals(View.GONE, lock.visibility)

        web.findViewById<View>(R.id.data).performClick()
        runFor(100)
        assertEquals(listOf(true), tips)
        assertEquals(DataActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        assertTrue(web.isFinishing)
    }

    @Test
    fun laterStepsAndTheBookButton() {
        // from the fifth planet on, the page goes by steps, with no animation
        val sounds = recordSounds()
        val web = openAfterCheckIn("startId" to 6, "animalId" to 4)
        assertEquals(backend.url("star1.html") + "?currentStep=4", web.page())
        assertEquals(View.GONE, web.findViewById<View>(R.id.lock_anim_layout).visibility)
        runFor(100)
        assertEquals(listOf("enter_earth.mp3"), sounds)

        web.findViewById<View>(R.id.book).performClick()
        assertEquals(TreeOfWisdomActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        assertTrue(web.isFinishing)
    }
}
