/*
 * Checks the low-battery notice on the paradise home against a fake Toothbrush bound through the
 * bleMac preference. The home is opened twice with the same brush object, and brush.commands
 * accumulates across both openings. At 21 percent the brush receives one "09" and no
 * LowBatteryDialog appears. At 20 it receives a second and the low_battery dialog shows.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import com.fenrarex.xrush.toothbrush.device.Toothbrush
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.dialog.LowBatteryDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The bound toothbrush's battery, asked for on the paradise through XrushApp's EasyBLE. */
@RunWith(RobolectricTestRunner::class)
class ParadiseBatteryTest {
    @Test
    fun lowBatteryNoticeAtTwentyPercentOrLess() {
        signIn { guides += 4; lastLogin = LocalDate.now() }
        val brush = Toothbrush(battery = 21).install()
        SPUtil.saveValue("bleMac", brush.mac)
        val full = ParadiseHome.open()
        // Once the first command has arrived, runFor(500) gives any further command time to
        // arrive, so the list is checked for exactly one.
        runUntil { brush.commands.isNotEmpty() }
        runFor(500)
        assertEquals(listOf("09"), brush.commands)
        assertTrue(full.supportFragmentManager.fragments.none { it is LowBatteryDialog })

        // 20 is the first value at the notice's threshold; the next open must read it.
        brush.battery = 20
        val low = ParadiseHome.open()
        runUntil { low.supportFragmentManager.findFragmentByTag("low_battery") is LowBatteryDialog }
        assertTrue(low.supportFragmentManager.findFragmentByTag("low_battery") is LowBatteryDialog)
        assertEquals(listOf("09", "09"), brush.commands)
    }
}
