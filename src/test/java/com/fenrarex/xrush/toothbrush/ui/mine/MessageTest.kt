/*
 * Tests the message screen's two tabs: the user's notices and the shared list of activities.
 * page() finds the fragment whose position argument matches, treats its view as a RecyclerView and
 * gathers the visible texts of the rows currently attached. The test adds an activity to the
 * shared backend and removes it in finally, so other tests never see it.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.msg
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    /** the texts the list of page [page] shows */
    private fun page(a: MessageActivity, page: Int): List<String> {
        val f = a.supportFragmentManager.fragments.first { it.requireArguments().getInt("position") == page }
        val rv = f.requireView() as RecyclerView
        return (0 until rv.childCount).flatMap { i ->
            listOf(R.id.content, R.id.title, R.id.tv).mapNotNull { rv.getChildAt(i).findViewById<TextView>(it) }
                .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        }
    }

    @Test
    fun noticesAndActivities() {
        val user = signIn { notices += msg("", "", "Brush time", "Evening brushing at 8") }
        val contest = msg("Photo contest", backend.putFile("contest.png", ByteArray(8)), "", "")
        synchronized(backend) { backend.activities += contest }
        try {
            val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
            mine.findViewById<View>(R.id.message).performClick()
            val messages = openNext(mine) as MessageActivity
            val vp = messages.findViewById<ViewPager>(R.id.vp)
            // Waits until page 0 shows as many texts as the user has notices.
            runUntil { page(messages, 0).size == user.notices.size }
            // A notice shows its title and body in one text, separated by a blank line.
            assertTrue(page(messages, 0).contains("Brush time\n\nEvening brushing at 8"))

            messages.findViewById<View>(R.id.activity_tv).performClick()
            runFor(100)
            assertEquals(1, vp.currentItem)
            runUntil { page(messages, 1).isNotEmpty() }
            // The list starts with an activity the backend already holds, and the added contest
            // shows only its title.
            assertEquals(listOf("Summer challenge", "Brush 30 days in a row for a special medal", "Photo contest"), page(messages, 1))
        } finally {
            synchronized(backend) { backend.activities -= contest }
        }
    }
}
