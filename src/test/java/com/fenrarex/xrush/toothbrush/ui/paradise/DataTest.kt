/*
 * Opens DataActivity for a user whose brushings and toothbrush start date are set up per test, and
 * checks the screen's content. This covers the month calendar, today's morning and evening times,
 * one pager page per session with its quadrants, the replacement reminder, the shop link, the
 * first-visit guide and folding the calendar. open saves the guide flag before the activity
 * exists, signs in, and waits until the tooth info has loaded, so every assertion sees loaded
 * data. calendar reads each cell as a character by drawing it on a bitmap and inspecting the first
 * circle recorded by the shadow canvas. Events the screen posts are read from the backend per
 * user.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.server.Brush
import com.fenrarex.xrush.toothbrush.server.User
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO
import com.fenrarex.xrush.toothbrush.widget.FoldLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/**
 * Legacy graphics mode is the one in which the shadow canvas records drawn circles, which calendar
 * depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class DataTest {

    /**
     * All brushings and every calendar expectation hang on this single date.
     */
    private val today = LocalDate.now()

    /**
     * Each session starts at five past the given hour, with a fixed cleanliness of 80. For
     * example, brush(8, 130, ...) starts at 08:05.
     */
    private fun brush(hour: Int, seconds: Int, ul: Int, ur: Int, dl: Int, dr: Int, equipment: String = "c") =
        Brush(today.atTime(hour, 5), seconds, 80, ul, ur, dl, dr, equipment, true)

    private fun open(guideSeen: Boolean = true, setUp: User.() -> Unit): DataActivity {
        // This is saved before sign-in and activity creation, so the screen reads it when it is
        // created.
        SPUtilNO.saveValue("dataGuide", guideSeen)
        signIn(setUp)
        return Robolectric.buildActivity(DataActivity::class.java).setup().get().also { a ->
            runUntil { a.mToothInfo.isNotEmpty() }
            // Leaves the views time to settle after the data arrives.
            runFor(300)
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun DataActivity.text(id: Int) = window.decorView.text(id)

    private fun DataActivity.shown(id: Int) = findViewById<View>(id).isShown

    /** The calendar's cell at [position] (blank cells come before the 1st). */
    private fun DataActivity.cell(position: Int) =
        findViewById<RecyclerView>(R.id.civ).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * dayOfWeek runs from Monday (1) to Sunday (7), and % 7 turns Sunday into 0, giving the number
     * of blank cells before the 1st. A month starting on Wednesday has 3 blanks, and one starting
     * on Sunday has none.
     */
    private val firstCell get() = today.withDayOfMonth(1).dayOfWeek.value % 7

    /** The calendar as drawn, cell by cell: "-" blank, "o" a day, "@" the selected day, "." a day to come. */
    private fun DataActivity.calendar() = (0 until findViewById<RecyclerView>(R.id.civ).adapter!!.itemCount).joinToString("") {
        val canvas = Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888))
        cell(it).findViewById<View>(R.id.civ).draw(canvas)
        shadowOf(canvas).run {
            // Only the first circle decides the character, and a cell without any circle counts as
            // blank.
            val paint = if (hasDrawnCircle()) getDrawnCircle(0).paint else null
            when {
                paint == null -> "-"
                paint.style == Paint.Style.FILL -> "@"
                paint.color == 0x33000000 -> "."
                else -> "o"
            }
        }
    }

    /**
     * The resource the background drawable was created from, compared against mipmap ids.
     */
    private fun DataActivity.face() = shadowOf(findViewById<View>(R.id.brush_status).background).createdFromResId

    private fun events(user: User) = synchronized(backend) {
        // Only this user's events, reduced to their types in posting order.
        backend.events.filter { it["userId"]?.asString == user.id }.map { it["eventType"].asInt }
    }

    @Test
    fun todaysBrushingsTheirQuadrantsAndTheReplacementReminder() {
        val a = open {
            brushes += brush(8, 130, 20, 10, 18, 5)
            brushes += brush(20, 110, 5, 30, 2, 25)
            // A toothbrush in use for 85 days gets the "needs replacing" reminder, while 95 days
            // gets the expired one.
            brushSince = today.minusDays(85)
        }
        // The ISO date's first seven characters give the year and month.
        assertEquals(today.toString().take(7), a.text(R.id.current_data))
        assertEquals(
            "-".repeat(firstCell) + "o".repeat(today.dayOfMonth - 1) + "@" + ".".repeat(today.lengthOfMonth() - today.dayOfMonth),
            a.calendar()
        )
        // Today's cell sits at firstCell + dayOfMonth − 1. With 3 blanks and the 10th, that is
        // position 12.
        assertEquals("2", a.cell(firstCell + today.dayOfMonth - 1).text(R.id.tooth_count))
        assertEquals(R.mipmap.brush_smile, a.face())
        assertEquals("08:05", a.text(R.id.am))
        assertEquals("20:05", a.text(R.id.pm))
        assertEquals("2min0s\nBrushing time", a.text(R.id.show_time_title))
        assertEquals("80pts\nCleanliness index", a.text(R.id.clear_data))
        assertEquals("2 times\nBrushing times", a.text(R.id.brush_count))
        assertEquals("02:00", a.text(R.id.effective_brush_time_tv))
        assertEquals("08:05:00", a.text(R.id.start_brush_time_tv))
        val pager = a.findViewById<ViewPager2>(R.id.vpd)
        // The pager has one page per session of the day.
        assertEquals(2, pager.adapter!!.itemCount)
        // ViewPager2 holds its pages in a RecyclerView child, so the current page's view holder is
        // fetched from that child.
        fun quadrants() = listOf(R.id.left_top_tv, R.id.right_top_tv, R.id.left_bottom_tv, R.id.right_bottom_tv).map {
            (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.text(it)
        }
        // The first session's quadrants (20, 10, 18, 5) read Excellent for 20 and 18 and Try
        // harder for 10 and 5. The second session's (5, 30, 2, 25) mirror that pattern.
        assertEquals(listOf("Excellent", "Try harder", "Excellent", "Try harder"), quadrants())
        pager.currentItem = 1
        runFor(300)
        assertEquals(listOf("Try harder", "Excellent", "Try harder", "Excellent"), quadrants())
        // Changing the page also changes the session details below the pager.
        assertEquals("20:05:00", a.text(R.id.start_brush_time_tv))
        assertEquals("01:40", a.text(R.id.effective_brush_time_tv))
        // Clicking today's cell returns the pager to the first session.
        a.cell(firstCell + today.dayOfMonth - 1).performClick()
        runFor(300)
        assertEquals(0, pager.currentItem)
        assertEquals("08:05:00", a.text(R.id.start_brush_time_tv))

        // This is the reminder shown when the screen opened, and it is still the latest dialog.
        val reminder = ShadowDialog.getLatestDialog()!!
        assertEquals("Your baby's toothbrush needs replacing", reminder.findViewById<TextView>(R.id.content).text.toString())
        reminder.findViewById<View>(R.id.right_tv).performClick()
        assertFalse(reminder.isShowing)
        assertTrue(openNext(a) is ToothbrushReplacementActivity)
    }

    @Test
    fun aDayWithoutBrushingAndRecordingAReplacement() {
        lateinit var user: User
        val a = open { user = this }
        // With no start date or brushings set, no reminder appears.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(1, a.findViewById<ViewGroup>(android.R.id.content).childCount) // guide seen: no overlay
        assertEquals("--", a.text(R.id.am))
        assertEquals("--", a.text(R.id.pm))
        assertEquals(R.mipmap.sad, a.face())
        assertTrue(a.shown(R.id.rbv))
        assertTrue(a.shown(R.id.empty_data_layout))
        assertFalse(a.shown(R.id.vpd))
        a.findViewById<View>(R.id.toothbrush_replacement_layout).performClick()
        assertTrue(openNext(a) is ToothbrushReplacementActivity)
        // Opening the replacement screen posts exactly one event, of type 15.
        runUntil { 15 in events(user) }
        assertEquals(listOf(15), events(user))
    }

    @Test
    fun brushedWithoutTheDeviceExpiredBrushFoldAndFirstVisitGuide() {
        lateinit var user: User
        val a = open(guideSeen = false) {
            user = this
            // One deviceless session of 95 seconds.
            brushes += brush(9, 95, 30, 30, 30, 30, "b")
            brushSince = today.minusDays(95)
        }
        // the reminder: expired, only "got it"
        val reminder = ShadowDialog.getLatestDialog()!!
        assertEquals("Your baby's toothbrush has expired", reminder.findViewById<TextView>(R.id.content).text.toString())
        assertFalse(reminder.findViewById<View>(R.id.right_tv).isShown)
        // An expired toothbrush's reminder offers only the centre button.
        reminder.findViewById<View>(R.id.center_tv).performClick()
        assertFalse(reminder.isShowing)
        // brushed without the device: durations instead of cleanliness, and the toothbrush to buy
        assertEquals("1min35s\nBrushing time", a.text(R.id.clear_data))
        assertTrue(a.shown(R.id.shop))
        assertFalse(a.shown(R.id.detail_ll))
        a.findViewById<View>(R.id.buy_tv).performClick()
        shadowOf(a).nextStartedActivity.run { assertEquals(Intent.ACTION_VIEW, action); assertTrue(dataString!!.startsWith("https://")) }
        // the first-visit guide over the screen: two highlights, then gone for good
        val content = a.findViewById<ViewGroup>(android.R.id.content)
        // The guide overlay is the last view added to the content.
        val overlay = content.getChildAt(content.childCount - 1)
        assertEquals(2, content.childCount)
        overlay.performClick()
        runFor(100)
        // The first tap moves the guide to its second highlight, and the flag is still unsaved.
        assertFalse(SPUtilNO.getBoolean("dataGuide"))
        overlay.performClick()
        runFor(100)
        assertEquals(1, content.childCount)
        // The second tap removes the overlay and records that the guide was seen.
        assertTrue(SPUtilNO.getBoolean("dataGuide"))
        // fold the calendar to today's week and open it again
        val bl = a.findViewById<FoldLayout>(R.id.bl)
        // The unfolded height, to compare against after folding again.
        val full = bl.height
        a.findViewById<View>(R.id.arrow_iv).performClick()
        runFor(100)
        assertTrue(bl.upOrDown)
        // Folded, the calendar is exactly one row tall.
        assertEquals(a.cell(0).height, bl.height)
        a.findViewById<View>(R.id.arrow_iv).performClick()
        runFor(100)
        assertFalse(bl.upOrDown)
        assertEquals(full, bl.height)
        runUntil { events(user).size == 2 }
        // After the visit, two events of type 14 are recorded.
        assertEquals(listOf(14, 14), events(user))
    }
}
