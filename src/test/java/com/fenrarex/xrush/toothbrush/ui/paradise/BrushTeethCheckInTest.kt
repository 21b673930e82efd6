/*
 * Drives BrushTeethActivity from a child who has already logged in today through brushing without
 * a device, then checks what the check-in screen shows and where its button leads. Each test signs
 * in a User set up for its case and opens the screen through Brushing. brushWithoutDevice carries
 * the screen from the start button to the collected coins, and tapTour answers the brushing tour's
 * mask where a test needs it. Every read or change of a User goes through synchronized(backend).
 * Tour progress is checked both in SPUtil's Guide_Step_For_Brush_Teeth and in the user's guides.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.WebActivity
import com.fenrarex.xrush.toothbrush.server.User
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.dialog.GuideMaskDialog
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/**
 * The end of the tutorial: the brushing is scored and recorded, the check-in shown, and what it offers. The child
 * comes from the paradise, which has had today's login reward already.
 */
@RunWith(RobolectricTestRunner::class)
class BrushTeethCheckInTest {
    /**
     * Used only to resolve string resources for comparison with the screen's texts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Closes whatever screen Brushing.open left. Brushing.close does nothing when no screen is
     * open, so a test that closed its own first screen still has its second one closed here.
     */
    @After
    fun leave() = Brushing.close()

    /** Brushes along the video without a device to its end, then takes the coins of the check-in. */
    private fun brushWithoutDevice(a: BrushTeethActivity) {
        a.press(R.id.start_brush)
        // A 9-second video; show renders its first frame so that the video's progress is reported.
        Brushing.show(a.video, 9)
        // playTo returns early once the screen pauses the video, so this leaves the video waiting
        // at the ready prompt.
        Brushing.playTo(a.video, 8000)
        a.press(R.id.ready)
        // After the ready tap, the rest of the video plays out while runUntil moves the clock.
        runUntil { a.showing(R.id.check_in_success_layout) }
        runFor(500)
        // Each ?. means that when no ReceiveCoinDialog appears, nothing is clicked and nothing
        // fails. The second check-in of a day relies on this.
        a.supportFragmentManager.findFragmentByTag("ReceiveCoinDialog")?.requireView()?.findViewById<View>(R.id.receive_btn)?.performClick()
        // Gives the claimed coins time to reach the backend and the coin label.
        runFor(1000)
    }

    private fun BrushTeethActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun User.coins() = synchronized(backend) { gold }

    /** Taps the highlighted view of the brushing tour's mask. */
    private fun tapTour(a: BrushTeethActivity) {
        runFor(600)
        // Earlier masks can linger in the fragment list, so the last one still added is the
        // current step.
        val mask = a.supportFragmentManager.fragments.filterIsInstance<GuideMaskDialog>().last { it.isAdded }
        val args = mask.requireArguments()
        // Taps the centre of the highlighted rectangle. For example, x 100 and width 60 give 130.
        // The y value is first shifted up by the status-bar height before it is used inside the
        // mask's view.
        val x = args.getInt("x") + args.getInt("width") / 2f
        val y = args.getInt("y") - com.qmuiteam.qmui.util.QMUIStatusBarHelper.getStatusbarHeight(a) + args.getInt("height") / 2f
        val view = mask.requireView().findViewById<View>(R.id.mask_view)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        // Leaves time for the tour to react and to save its next step.
        runFor(800)
    }

    private fun web(a: BrushTeethActivity): Intent {
        // nextStartedActivity consumes the intent, so each test can call this only once per
        // screen.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertTrue(a.isFinishing)
        return intent
    }

    @Test
    fun theFirstBrushingLightsAnAnimal() {
        val user = signIn { lastLogin = LocalDate.now() }
        var refreshed = false
        // Any value posted on the refreshParadise channel sets the flag.
        Bus.get("refreshParadise", Boolean::class.java).observeForever { refreshed = true }
        val a = Brushing.open()
        brushWithoutDevice(a)
        assertTrue(refreshed)
        // The first check-in day, followed by the duration recorded for a deviceless session.
        assertEquals(listOf("1d", "182s"), listOf(a.text(R.id.check_in_count), a.text(R.id.brush_time)))
        // After the coins were received, the label matches the server's gold.
        assertEquals(user.coins().toString(), a.text(R.id.coin_value_tv))
        assertEquals(app.getString(R.string.enter_star), a.text(R.id.sure))
        assertEquals(app.getString(R.string.con_for_unlock_planet_element), a.text(R.id.sure_btn_des_tv))
        a.press(R.id.sure)
        val intent = web(a)
        assertEquals(backend.url("star1.html"), intent.getStringExtra("starUrl"))
        assertEquals("Panda", intent.getStringExtra("lockAnimName"))
        // Both the animal and the star are the first ones.
        assertEquals(listOf(1, 1), listOf(intent.getIntExtra("animalId", 0), intent.getIntExtra("startId", 0)))
        assertTrue(intent.getBooleanExtra("showLockAnim", false))
    }

    @Test
    fun theTourLeadsToUnlockingTheNextPlanet() {
        // Earth's animals are all lit: the check-in offers the Moon, for 50 coins
        val user = signIn { lastLogin = LocalDate.now(); gold = 30; stars[1] = 3 }
        // With tour on, the guide step is not preset to 500, so the tour starts from its
        // beginning.
        val a = Brushing.open(tour = true)
        tapTour(a)
        assertEquals(100, SPUtil.getInt("Guide_Step_For_Brush_Teeth", 0))
        tapTour(a)
        // Each tour tap advances the saved step by 100.
        assertEquals(200, SPUtil.getInt("Guide_Step_For_Brush_Teeth", 0))
        runUntil { synchronized(backend) { 5 in user.guides } }
        // If the wait above ran out instead of meeting its condition, this fails.
        assertTrue(synchronized(backend) { 5 in user.guides })

        brushWithoutDevice(a)
        assertEquals(app.getString(R.string.unlock_star), a.text(R.id.sure))
        // The 30 coins from sign-in plus the coins just received make the 40 that the failure
        // reports.
        assertEquals("50", a.text(R.id.coin_cost_value_tv))
        // the tour's tap unlocks it, but 40 coins are not enough
        tapTour(a)
        runUntil { a.supportFragmentManager.findFragmentByTag("FailureDialog") != null }
        val failure = a.supportFragmentManager.findFragmentByTag("FailureDialog") as androidx.fragment.app.DialogFragment
        assertEquals("Not enough coins: 50 needed, 40 left", failure.requireView().findViewById<TextView>(R.id.content_tv).text.toString())
        failure.dismiss()
        // The tour moves on to 300 even though the unlock failed, and the failed unlock leaves the
        // coins untouched.
        assertEquals(300, SPUtil.getInt("Guide_Step_For_Brush_Teeth", 0))
        assertEquals(40, user.coins())

        // 40 + 20 = 60 coins, and after the 50-coin unlock 10 remain, as the coin label then
        // shows.
        synchronized(backend) { user.gold += 20 }
        a.press(R.id.sure)
        runUntil { a.text(R.id.sure) == app.getString(R.string.enter_star) }
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast())
        assertEquals("10", a.text(R.id.coin_value_tv))
        // The server has recorded the unlocked star and the next guide.
        assertTrue(synchronized(backend) { 2 in user.stars && 6 in user.guides })
        tapTour(a)
        assertEquals(400, SPUtil.getInt("Guide_Step_For_Brush_Teeth", 0))
        val intent = web(a)
        assertEquals(backend.url("star2.html"), intent.getStringExtra("starUrl"))
        assertEquals(2, intent.getIntExtra("startId", 0))
    }

    @Test
    fun allUnlockedThenAlreadyCheckedIn() {
        // These stars leave nothing to unlock, so the check-in layout is hidden and the tip shows
        // instead.
        val user = signIn { lastLogin = LocalDate.now(); stars[1] = 3; stars[2] = 3; stars[3] = 4 }
        val a = Brushing.open()
        brushWithoutDevice(a)
        assertFalse(a.showing(R.id.check_in_layout))
        assertEquals(app.getString(R.string.unlocked_all_planets_and_elements), a.text(R.id.check_in_tip))
        assertTrue(listOf(R.id.check_in_tip, R.id.check_in_tip_iv, R.id.go_xq).all { a.showing(it) })
        a.press(R.id.go_xq)
        assertEquals(TreeOfWisdomActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The first screen is closed here so that the second open builds a fresh activity.
        Brushing.close()

        val coins = user.coins()
        val again = Brushing.open()
        brushWithoutDevice(again)
        // A second check-in on the same day pays no coins.
        assertEquals(coins, user.coins())
        // The tip text doubles as the failure message.
        assertTrue(again.text(R.id.check_in_tip), again.text(R.id.check_in_tip).startsWith("You checked in this"))
        assertTrue(listOf(R.id.check_in_tip, R.id.check_in_tip_iv, R.id.back_ly).all { again.showing(it) })
        again.press(R.id.back_ly)
        assertTrue(again.isFinishing)
        // Both sessions are recorded, even though only the first paid.
        assertEquals(2, synchronized(backend) { user.brushes.size })
    }
}
