/*
 * Tests the Mine screen: the brushing summary and its pull-to-refresh, the one-time guide overlay,
 * unbinding a toothbrush, and the reminder and weekly-report links. brush() builds a backend
 * record a given number of days back with a given length in seconds. pullHeader() sends a downward
 * drag to the zsl view to trigger a refresh. The tests change the backend user under its lock and
 * then wait for the screen to catch up.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.os.SystemClock
import android.provider.AlarmClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.server.Brush
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class MineTest {

    private fun brush(daysAgo: Long, seconds: Int) =
        Brush(LocalDateTime.now().minusDays(daysAgo), seconds, 80, 1, 1, 1, 1, "", false)

    private fun text(a: MineActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun pullHeader(a: MineActivity) {
        val zsl = a.findViewById<View>(R.id.zsl)
        val t = SystemClock.uptimeMillis()
        // All events share one timestamp, and only the action and the y position change.
        fun touch(action: Int, y: Float) = zsl.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        // The drag goes down in a short step and then a long one, and runFor lets the view handle
        // it before the release.
        touch(MotionEvent.ACTION_MOVE, 110f)
        touch(MotionEvent.ACTION_MOVE, 900f)
        runFor(100)
        touch(MotionEvent.ACTION_UP, 900f)
    }

    @Test
    fun summaryOnOpenAndOnPullWithTheFirstVisitGuide() {
        val user = signIn { brushes += brush(1, 100); brushes += brush(0, 140) }
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        runUntil { text(mine, R.id.tooth_counts) == "2" }
        assertEquals("宝宝", text(mine, R.id.name))
        // Brushes of 100 and 140 seconds average 120 seconds, shown as 02:00.
        assertEquals("02:00", text(mine, R.id.avg_time))
        // The two brushes fall on yesterday and today, giving two days.
        assertEquals("2", text(mine, R.id.tooth_days))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.add_device_layout).visibility)
        // first visit: the spotlight guide covers the screen once
        val content = mine.findViewById<ViewGroup>(android.R.id.content)
        // The guide is added as a second child over the screen content, and the flag records that
        // it has been shown.
        assertEquals(2, content.childCount)
        assertTrue(SPUtilNO.getBoolean("mine"))
        runFor(100)
        // Two taps step through the guide and remove it.
        repeat(2) { content.getChildAt(1).performClick() }
        assertEquals(1, content.childCount)

        // The new brush is added under the lock, and the screen only sees it after the pull
        // refreshes.
        synchronized(backend) { user.brushes += brush(0, 60) }
        pullHeader(mine)
        runUntil { text(mine, R.id.tooth_counts) == "3" }
        assertEquals("3", text(mine, R.id.tooth_counts))
        // With a third brush of 60 seconds, (100 + 140 + 60) / 3 = 100 seconds, shown as 01:40.
        assertEquals("01:40", text(mine, R.id.avg_time))

        val again = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // With the flag already set, a new Mine adds no guide.
        assertEquals(1, again.findViewById<ViewGroup>(android.R.id.content).childCount)
    }

    @Test
    fun unbindRemovesTheToothbrush() {
        signIn()
        // A saved address makes Mine show the bound-device row.
        SPUtil.saveValue("bleMac", "C0:11:22:33:44:55")
        val screen = Robolectric.buildActivity(MineActivity::class.java).setup()
        val mine = screen.get()
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.display_ble_info_layout).visibility)
        mine.findViewById<View>(R.id.display_ble_info_layout).performClick()
        val unbind = openNext(mine) as UnbindActivity
        unbind.findViewById<View>(R.id.untie).performClick()
        assertTrue(unbind.isFinishing)
        // Unbinding clears the saved address to an empty string and closes the screen.
        assertEquals("", SPUtil.getString("bleMac"))
        // Resuming makes Mine read the cleared address and switch back to the add-device row.
        screen.pause().resume().get().run {
            assertEquals(View.VISIBLE, findViewById<View>(R.id.add_device_layout).visibility)
            assertEquals(View.GONE, findViewById<View>(R.id.display_ble_info_layout).visibility)
        }
    }

    @Test
    fun reminderAndWeeklyReport() {
        val user = signIn()
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.findViewById<View>(R.id.brushing_reminder_layout).performClick()
        // The reminder row hands off to the system's set-alarm action.
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(mine).nextStartedActivity.action)
        mine.findViewById<View>(R.id.weekly_layout).performClick()
        // Peeking, unlike nextStartedActivity, leaves the intent queued for the step that follows.
        val intent = shadowOf(mine).peekNextStartedActivity()
        assertEquals(ToolbarActivity::class.java.name, intent.component!!.className)
        // The report URL ends with the signed-in user's id.
        assertTrue(intent.getStringExtra("url")!!.endsWith("user_id=" + user.id))
        val web = openNext(mine)!!
        assertEquals(mine.getString(R.string.weekly), web.findViewById<TextView>(R.id.web_title).text.toString())
        // The web screen shows the weekly title and stays open.
        assertFalse(web.isFinishing)
    }
}
