/*
 * Drives the Mine screen against a fake toothbrush whose address is saved as the bound device. It
 * checks both what the screen shows and what the user record on the backend receives. Each test
 * signs in, installs a brush and saves its address under "bleMac" before the activity is built. It
 * then waits until the device report reaches the user.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.device.Toothbrush
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineToothbrushTest {

    @Test
    fun boundToothbrushIsReadReportedAndShowsItsBattery() {
        val user = signIn()
        val brush = Toothbrush(battery = 55).install()
        // The address must be in preferences before setup(), so that the screen finds a bound
        // brush when it starts. A charge of 55 is expected to appear as the 60 icon.
        SPUtil.saveValue("bleMac", brush.mac)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        val battery = mine.findViewById<View>(R.id.ble_battery_iv)
        // The battery icon and the device report arrive separately, so the wait covers both of
        // them.
        runUntil { battery.visibility == View.VISIBLE && user.device.isNotEmpty() }
        assertEquals("XR-A1", mine.findViewById<TextView>(R.id.hardware_name).text.toString())
        assertEquals("v1.0", mine.findViewById<TextView>(R.id.hardware_version_tv).text.toString())
        assertEquals(R.mipmap.battery_60, shadowOf(battery.background).createdFromResId)
        // Exactly one command is expected to reach the brush while it is read.
        assertEquals(listOf("09"), brush.commands)
        assertEquals("v1.0", user.device["soft_version"])
        assertEquals("1.0.3", user.device["firmware_version"])
    }

    @Test
    fun aHardwareRevisionWithoutAVersionIsReportedAsTheOtherKind() {
        val user = signIn()
        // Only a hardware name is given, so the report is expected to carry a firm_kind of "0".
        SPUtil.saveValue("bleMac", Toothbrush(hardware = "XR-A1").install().mac)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        runUntil { user.device.isNotEmpty() }
        assertEquals("XR-A1", mine.findViewById<TextView>(R.id.hardware_name).text.toString())
        assertEquals("0", user.device["firm_kind"])
    }
}
