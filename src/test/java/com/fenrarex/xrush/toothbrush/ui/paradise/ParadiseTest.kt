/*
 * Exercises the paradise home screen on Robolectric: the daily reward and pet picture, the
 * permission prompts that gate location, and upgrade offers. It also covers home data without a
 * video, feeding, the buttons' screens and recorded events, and refreshes posted on LiveEventBus.
 * Each test signs a user into the shared fake backend and opens ParadiseActivity through
 * ParadiseHome.open. It then reads results from views, toasts, SPUtil and backend state, always
 * touching backend and user fields inside synchronized(backend). The @After hook clears the mock
 * location and the offered release so neither reaches the next test.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PermissionInfo
import android.os.Environment
import android.view.View
import android.widget.ImageView
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import cn.jpush.android.api.JPushInterface
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.server.AppRelease
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.click
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.coins
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.dialog
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.open
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.png
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.sounds
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.text
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.texts
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.toast
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.permissionx.guolindev.R as PX
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class ParadiseTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This reads through the activity window's decor view rather than a dialog's.
     */
    private fun ParadiseActivity.text(id: Int) = window.decorView.text(id)
    // rounded: Glide scales the picture to the largest screen side it has seen, which another test's screen may have set
    private fun ParadiseActivity.pet() = findViewById<ImageView>(R.id.dzl_lav)!!.drawable?.run { (intrinsicWidth * 10f / intrinsicHeight).roundToInt() }

    @After
    fun leaveNoOffer() {
        LocationClient.mockLocation = null
        synchronized(backend) { backend.app = null }
    }

    @Test
    fun opensWithDailyRewardLocationAliasAndThePet() {
        val user = signIn()
        // The two pictures have different shapes, so the pet's aspect ratio tells which one the
        // home loaded.
        synchronized(backend) { backend.putFile("suit1_d1.png", png(3, 5)); backend.putFile("suit1_d3.png", png(7, 2)) }
        LocationClient.mockLocation = BDLocation().apply { country = "France"; province = "Bretagne" }
        val home = open()
        val reward = home.dialog("ReceiveCoinDialog")
        // Before anything is collected, the reward dialog lists 10 coins and 30g of food while the
        // home still shows 0 coins.
        assertEquals(listOf(home.getString(R.string.coin) + " 10", home.getString(R.string.food) + " 30g"), reward.texts())
        assertEquals("0", home.coins())
        reward.click(R.id.receive_btn)
        runFor(1200)
        assertEquals("10", home.coins())
        assertEquals("30g", home.text(R.id.feed_gram))
        runUntil { home.pet() != null }
        // pet returns width times 10 over height, rounded: suit1_d1 at 3×5 gives 6, while suit1_d3
        // at 7×2 would give 35.
        assertEquals(6, home.pet()) // d1, the pet that is not eating
        assertFalse(home.findViewById<View>(R.id.feeding_time)!!.isShown)
        synchronized(backend) {
            // Opening the home records eventType 1 for this user.
            assertTrue(backend.events.any { it["userId"].asString == user.id && it["eventType"].asInt == 1 })
            assertEquals("France" to "Bretagne", user.position["country"] to user.position["provice"])
        }
        assertEquals("Bretagne", SPUtil.getString("province"))
        // The push alias is the user's id prefixed with xrush.
        assertEquals("xrush" + user.id, JPushInterface.alias)
    }

    @Test
    fun permissionsAreExplainedAndLocationWaitsForThem() {
        val user = signIn { guides += 4; lastLogin = LocalDate.now() }
        LocationClient.mockLocation = BDLocation().apply { country = "中国"; province = "四川" }
        val perms = listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        // Each of the three permissions is registered with the shadow package manager before the
        // home asks for them.
        perms.forEach { p -> shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply { name = p }) }
        // answer confirms the rationale dialog and checks that all three permissions were asked in
        // one request. It then grants those in granted and reports results back, 0 for granted and
        // -1 for the rest, matching PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        fun answer(home: ParadiseActivity, granted: List<String>) {
            val reason = ShadowDialog.getLatestDialog()
            assertTrue(texts(reason.window!!.decorView)[0].startsWith(home.getString(R.string.app_need_these_permissions)))
            reason.findViewById<View>(PX.id.positiveBtn)!!.performClick()
            val asked = shadowOf(home).lastRequestedPermission
            assertEquals(perms.toSet(), asked.requestedPermissions.toSet())
            shadowOf(app).grantPermissions(*granted.toTypedArray())
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                asked.requestedPermissions.map { if (it in granted) 0 else -1 }.toIntArray())
            runFor(200)
        }
        val denied = open(grant = false)
        answer(denied, emptyList())
        // Denying everything brings a second dialog naming the location permission. Its negative
        // button ends in a warning toast, and no position is saved.
        val settings = ShadowDialog.getLatestDialog()
        assertTrue(texts(settings.window!!.decorView)[0].contains(denied.getString(R.string.location_per)))
        settings.findViewById<View>(PX.id.negativeBtn)!!.performClick()
        runFor(200)
        assertEquals(denied.getString(R.string.permission_request_failed_warning), toast())
        assertTrue(synchronized(backend) { user.position.isEmpty() })

        // The second round grants all three, and the mock position then reaches the backend.
        answer(open(grant = false), perms)
        runUntil { synchronized(backend) { user.position.isNotEmpty() } }
        assertEquals("四川", synchronized(backend) { user.position["provice"] })
    }

    @Test
    fun softUpgradeDownloadsAndInstallsAndAForcedOneStays() {
        signIn { guides += 4; lastLogin = LocalDate.now() }
        // it.toByte() wraps every 256 bytes, giving a repeating pattern, so the downloaded file is
        // compared byte for byte.
        val apk = ByteArray(300_000) { it.toByte() }
        synchronized(backend) {
            backend.putFile("xrush-9.apk", apk)
            backend.app = AppRelease(9, "xrush-9.apk", "Faster\\nbetter", "2026-12-01 10:00:00")
        }
        open()
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog()
        // The offer shows only the date part of the release time, and the literal backslash-n in
        // the notes appears as a line break.
        assertTrue(texts(offer.window!!.decorView)[0].endsWith("2026-12-01\n${app.getString(R.string.app_update_des)}：\nFaster\nbetter"))
        assertTrue(shadowOf(offer).isCancelable)
        offer.findViewById<View>(R.id.update_tv)!!.performClick()
        // The offer closes once the download ends. Its button then reads 100%, the file is
        // xrush.apk in external storage, and an install intent with the APK MIME type is started.
        runUntil { !offer.isShowing }
        assertEquals("100%", offer.window!!.decorView.text(R.id.update_tv))
        assertTrue(apk.contentEquals(File(Environment.getExternalStorageDirectory(), "xrush.apk").readBytes()))
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)

        synchronized(backend) { backend.app = AppRelease(9, "xrush-9.apk", "Must have", "2026-12-02 10:00:00", force = true) }
        open()
        // This waits for a dialog other than the first offer, since getLatestDialog would
        // otherwise still return the old one.
        runUntil { ShadowDialog.getLatestDialog() !== offer }
        val forced = ShadowDialog.getLatestDialog()
        // A forced offer ignores the back press and stays showing.
        forced.onBackPressed()
        assertTrue(forced.isShowing)
    }

    @Test
    fun homeDataWithoutABrushingVideoKeepsTheLastOne() {
        signIn { guides += 4; lastLogin = LocalDate.now(); food = 20 }
        SPUtil.saveValue("videoUrl", backend.url("brush1_zh.mp4"))
        // The backend's presenters are taken out so the home data comes back without a brushing
        // video. finally restores them even if an assertion fails.
        val presenters = synchronized(backend) { backend.presenters.toList().also { backend.presenters.clear() } }
        try {
            val home = open()
            // 20g shows the home data arrived before the test checks that videoUrl kept its
            // earlier value.
            runUntil { home.text(R.id.feed_gram) == "20g" }
            runFor(200)
            assertNull(home.mViewModel.mException.value) // taken as it came, not as a failed request
            assertEquals(backend.url("brush1_zh.mp4"), SPUtil.getString("videoUrl"))
        } finally {
            synchronized(backend) { backend.presenters.addAll(presenters) }
        }
    }

    @Test
    fun feedingPaysCoinsThenWaitsForTheMealAndNeedsFood() {
        val user = signIn { guides += 4; lastLogin = LocalDate.now(); food = 30 }
        val home = open()
        runUntil { home.text(R.id.feed_gram) == "30g" }
        // The first feed offers 5 coins. After they are collected, food drops from 30g to 20g,
        // feeding_time shows 1 hour, and feed.mp3 is the first sound played.
        home.click(R.id.feed_iv)
        val coins = home.dialog("ReceiveCoinDialog")
        assertEquals(home.getString(R.string.coin) + " 5", coins.requireView().text(R.id.content))
        coins.click(R.id.receive_btn)
        runUntil { home.text(R.id.feed_gram) == "20g" }
        assertEquals("5", home.coins())
        assertEquals("1" + home.getString(R.string.hours), home.text(R.id.feeding_time))
        assertEquals("feed.mp3", sounds.first())

        // Feeding again during the meal is refused with a toast, and food stays 20.
        home.click(R.id.feed_iv)
        runFor(300)
        assertEquals(home.getString(R.string.x_not_finish_eating), toast())
        assertEquals(20, synchronized(backend) { user.food })

        // Food and feedUntil are cleared directly on the backend, and posting refreshParadise
        // makes the home reload. At 0g the feed tap then asks the user to go get food.
        synchronized(backend) { user.food = 0; user.feedUntil = null }
        LiveEventBus.get("refreshParadise", Boolean::class.java).post(true)
        runUntil { home.text(R.id.feed_gram) == "0g" }
        home.click(R.id.feed_iv)
        runUntil { toast() == home.getString(R.string.food_not_enough_go_get) }
        assertEquals(home.getString(R.string.food_not_enough_go_get), toast())
    }

    @Test
    fun buttonsOpenTheirScreensAndThePetTapIsRecorded() {
        val user = signIn { guides += 4; lastLogin = LocalDate.now() }
        val home = open()
        // opens taps a view, runs for 500, and returns the short class name of the next started
        // activity, or null. Robolectric removes the intent it returns, so each call sees only its
        // own.
        fun opens(id: Int) = home.click(id).let { runFor(500); shadowOf(home).nextStartedActivity?.component?.shortClassName }
        // With Bluetooth off, the brush button starts nothing and shows a toast. Enabling the
        // adapter lets the second tap open BrushTeethActivity.
        assertEquals(null, opens(R.id.brush_teeth_iv))
        assertEquals(home.getString(R.string.turn_on_bluetooth_service), toast())
        (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.enable()
        assertEquals(".ui.paradise.BrushTeethActivity", opens(R.id.brush_teeth_iv))
        assertEquals(".ui.paradise.TreeOfWisdomActivity", opens(R.id.book_iv))
        assertEquals(".ui.mine.MineActivity", opens(R.id.mine_iv))
        assertEquals(".ui.paradise.DataActivity", opens(R.id.data_iv))
        // Tapping the pet starts no screen but is still recorded.
        assertEquals(null, opens(R.id.dzl_lav))
        fun events() = synchronized(backend) { backend.events.filter { it["userId"].asString == user.id }.map { it["eventType"].asInt } }
        // The events are sorted before comparing, so only their values count, not the order they
        // reached the backend.
        runUntil { events().size == 7 }
        assertEquals(listOf(1, 2, 3, 6, 8, 9, 9), events().sorted())
        assertEquals("108", JAnalyticsInterface.events.last().eventId)
    }

    @Test
    fun busEventsRefreshCoinsAndThePet() {
        val user = signIn { guides += 4; lastLogin = LocalDate.now(); food = 30 }
        val home = open()
        runUntil { home.text(R.id.feed_gram) == "30g" }
        // refreshParadiseCoin carries the coin count itself: 42 is shown without the backend
        // changing.
        LiveEventBus.get("refreshParadiseCoin", Int::class.java).post(42)
        runFor(1200)
        assertEquals("42", home.coins())
        // refreshParadise carries no values, so the home reloads from the backend. 40g confirms
        // the reload before the coins are checked for 77.
        synchronized(backend) { user.gold = 77; user.food = 40 }
        LiveEventBus.get("refreshParadise", Boolean::class.java).post(true)
        runUntil { home.text(R.id.feed_gram) == "40g" }
        runFor(1200)
        assertEquals("77", home.coins())
    }
}
