/*
 * Checks which screen follows the launch video and how the guide leads to login.
 * screenAfterLaunchVideo plays the video to its end, asserts that the launch screen is finishing
 * and returns the activity it started. The saved Guide flag decides whether that activity is
 * GuideActivity or LoginActivity.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.playToEnd
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private fun screenAfterLaunchVideo() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().let {
        playToEnd(it.findViewById(R.id.launch_jz))
        assertTrue(it.isFinishing)
        openNext(it)
    }

    @Test
    fun freshInstallOpensTheGuide() {
        assertTrue(screenAfterLaunchVideo() is GuideActivity)
    }

    @Test
    fun guideSeenOpensLogin() {
        SPUtil.saveValue("Guide", true)
        assertTrue(screenAfterLaunchVideo() is LoginActivity)
    }

    @Test
    fun guidesFourthPageOpensLogin() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val goto = guide.findViewById<View>(R.id.goto_xrush)
        // Page 1 is not the last page, so the button to enter the app stays hidden. It becomes
        // visible only on page 3, the fourth page.
        guide.findViewById<ViewPager>(R.id.vp).currentItem = 1
        // Lets the page change settle before the button's visibility is read.
        runFor(100)
        assertEquals(View.GONE, goto.visibility)
        guide.findViewById<ViewPager>(R.id.vp).currentItem = 3
        runFor(100)
        assertEquals(View.VISIBLE, goto.visibility)
        goto.performClick()
        assertTrue(openNext(guide) is LoginActivity)
        assertTrue(guide.isFinishing)
    }
}
