/*
 * Covers adding a toothbrush from the Mine screen. The add-device row opens a scan list, and
 * picking an entry saves its address and connects; Mine then shows the brush and reads it. A
 * second test turns off location and then Bluetooth. It checks that each click only shows a toast,
 * and that the location case also opens its settings page.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.device.Toothbrush
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchBleTest {

    @Test
    fun scanPickAndConnect() {
        val user = signIn()
        val brush = Toothbrush().install()
        val screen = Robolectric.buildActivity(MineActivity::class.java).setup()
        val mine = screen.get()
        mine.findViewById<View>(R.id.add_device_layout).performClick()
        val search = openNext(mine) as SearchBleActivity
        val list = search.findViewById<RecyclerView>(R.id.rv)
        runUntil { list.childCount > 0 }
        // Each row shows the brush name, then two spaces, then its address.
        assertEquals("Xrush-A1  " + brush.mac, (list.getChildAt(0) as TextView).text.toString())
        // Picking a row is expected to save the address, finish the search screen and start the
        // connection. The connection completes later, hence the wait below.
        list.getChildAt(0).performClick()
        assertEquals(brush.mac, SPUtil.getString("bleMac"))
        assertTrue(search.isFinishing)
        runUntil { brush.connected }
        assertTrue(brush.connected)

        // back on Mine: the toothbrush is shown and read
        screen.pause().resume()
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.display_ble_info_layout).visibility)
        runUntil { user.device.isNotEmpty() }
        assertEquals("XR-A1", mine.findViewById<TextView>(R.id.hardware_name).text.toString())
    }

    @Test
    fun needsBluetoothAndLocation() {
        signIn()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        Toothbrush().install()
        val location = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location is switched off as a whole and for both the GPS and the network provider, so no
        // check of the location state can see it on.
        shadowOf(location).setLocationEnabled(false)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.findViewById<View>(R.id.add_device_layout).performClick()
        assertEquals(mine.getString(R.string.turn_on_location_service), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mine).nextStartedActivity.action)

        (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.disable()
        mine.findViewById<View>(R.id.add_device_layout).performClick()
        assertEquals(mine.getString(R.string.turn_on_bluetooth_service), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(mine).nextStartedActivity)
    }
}
