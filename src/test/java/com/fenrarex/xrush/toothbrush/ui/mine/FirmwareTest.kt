/*
 * Tests the firmware update from Mine against a simulated bound toothbrush and the test backend's
 * firmware entry. mine() signs in and publishes a firmware record whose URL field holds two
 * comma-joined file URLs. It then installs a toothbrush with the given battery level, saves the
 * toothbrush's address and waits until the update row and the battery icon show. The progress test
 * drives the main looper by hand so it can sample the dialog's progress after each task, and the
 * other test covers the two ways the update stops early.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.os.Looper
import android.view.View
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.device.Toothbrush
import com.fenrarex.xrush.toothbrush.server.Firmware
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.widget.CircularArcProgressView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FirmwareTest {

    @After
    fun noFirmware() = synchronized(backend) { backend.firmware.clear() }

    /** Mine with a bound toothbrush, once it has been read and the server's firmware check answered */
    private fun mine(battery: Int, firmware: String): MineActivity {
        signIn()
        synchronized(backend) { backend.firmware[1] = Firmware("v2.0", firmware) }
        // The saved address is what makes Mine treat this toothbrush as bound.
        SPUtil.saveValue("bleMac", Toothbrush(battery = battery).install().mac)
        return Robolectric.buildActivity(MineActivity::class.java).setup().get().also { mine ->
            runUntil { mine.findViewById<View>(R.id.ble_update_layout).isShown && mine.findViewById<View>(R.id.ble_battery_iv).isShown }
        }
    }

    private fun percent(v: CircularArcProgressView) =
        CircularArcProgressView::class.java.getDeclaredField("percent").apply { isAccessible = true }.getFloat(v)

    @Test
    fun downloadsTheImageAndUpdatesWithProgress() {
        // 1600 bytes: 100 blocks of 16; image type 'A' takes the second URL
        val image = ByteArray(1600) { it.toByte() }
        val mine = mine(80, backend.putFile("fwB.bin", ByteArray(16)) + "," + backend.putFile("fwA.bin", image))
        mine.findViewById<View>(R.id.ble_update_layout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val progress = dialog.findViewById<CircularArcProgressView>(R.id.upload_ble_pr)
        val seen = ArrayList<Float>()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        // Runs one main-looper task at a time and records the progress after each, sleeping 10 ms
        // when idle so that background work can post more; the loop ends when the dialog closes or
        // after 20 seconds.
        while (dialog.isShowing && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask().also { seen += percent(progress) }
        }
        assertFalse(dialog.isShowing)
        // Repeated values and the initial zero are dropped before the sequence is checked.
        val steps = seen.distinct().filter { it > 0f }
        assertEquals(1f, steps.last())
        // More than 50 distinct rising values show that the bar advanced through the transfer
        // instead of jumping straight to full.
        assertTrue(steps.size > 50 && steps.zipWithNext().all { (a, b) -> a < b })
        // The image length is counted in 4-byte units, so 1600 / 4 = 400.
        assertEquals(image.size / 4, mine.imageInfo.len)
        assertEquals(0x0504.toShort(), mine.imageInfo.ver)
    }

    @Test
    fun lowBatteryOrNoImageStopsTheUpdate() {
        val low = mine(30, backend.putFile("fwB.bin", ByteArray(16)) + "," + backend.putFile("fwA.bin", ByteArray(64)))
        low.findViewById<View>(R.id.ble_update_layout).performClick()
        // At battery 30 the update is refused with a toast and no dialog opens, unlike at battery
        // 80 above.
        assertEquals(low.getString(R.string.device_battery_low_charge_retry), ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowDialog.getLatestDialog())

        // Both URLs point at a file that was never put on the backend, so the download fails.
        val lost = mine(80, backend.url("nothing.bin") + "," + backend.url("nothing.bin"))
        lost.findViewById<View>(R.id.ble_update_layout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog closes by itself after the failure, and only then is the toast checked.
        runUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        assertEquals(lost.getString(R.string.download_failed_try_again), ShadowToast.getTextOfLatestToast())
    }
}
