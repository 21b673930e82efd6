/*
 * Takes a user without info through the six pages of PerfectInformationActivity and checks what
 * reaches the backend: nickname, avatar, sex, birthday and hand. page() waits briefly and returns
 * the view of the fragment currently shown, and said() reads the prompt text outside the pages.
 * After every click that may move the pager, page() is called again, because a different fragment
 * is then on screen. The test ends when Paradise is started and the backend user holds the entered
 * values.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import com.yanzhenjie.album.app.camera.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class PerfectInformationTest {

    @Test
    fun sixStepsUploadTheBabyThenOpenParadise() {
        val user = signIn { hasInfo = false }
        val screen = Robolectric.buildActivity(PerfectInformationActivity::class.java).setup().get()
        val vp = screen.findViewById<ViewPager2>(R.id.vp)
        fun page(): View {
            runFor(100)
            // ViewPager2's FragmentStateAdapter tags each fragment f followed by its item id,
            // which by default is its position.
            return screen.supportFragmentManager.findFragmentByTag("f${vp.currentItem}")!!.requireView()
        }
        fun said() = screen.findViewById<TextView>(R.id.content).text.toString()

        var page = page()
        assertEquals(screen.getString(R.string.nice_to_meet_you_baby_nickname), said())
        page.findViewById<View>(R.id.next_tv).performClick()
        // Next with no nickname keeps the pager on page 0.
        assertEquals(0, vp.currentItem)
        // the avatar from the gallery, then from the camera: Album answers through the app's own onResult
        page.findViewById<View>(R.id.civ).performClick()
        // The second option opens the gallery, which starts AlbumActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_choose_two).performClick()
        assertEquals(AlbumActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val picked = File(screen.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2)) }
        // Invoking sResult delivers a chosen file. Its path is saved as cameraUrl.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = picked.path }))
        assertEquals(picked.path, SPUtil.getString("cameraUrl"))
        page.findViewById<View>(R.id.civ).performClick()
        val choose = ShadowDialog.getLatestDialog()
        assertEquals(screen.getString(R.string.camera), choose.findViewById<TextView>(R.id.dialog_choose_one).text)
        choose.findViewById<View>(R.id.dialog_choose_one).performClick()
        assertFalse(choose.isShowing)
        assertEquals(CameraActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val photo = File(screen.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(5, 6, 7)) }
        // The camera photo replaces the gallery pick in cameraUrl, so the photo is what gets
        // uploaded.
        CameraActivity.sResult.onAction(photo.path)
        assertEquals(photo.path, SPUtil.getString("cameraUrl"))
        page.findViewById<EditText>(R.id.name_et).setText("小宝")
        page.findViewById<View>(R.id.next_tv).performClick()

        page = page()
        assertEquals(listOf(1, screen.getString(R.string.boys_and_girls_are_good)), listOf(vp.currentItem, said()))
        assertEquals(screen.getString(R.string.baby_girl), page.findViewById<TextView>(R.id.choose_two_tv).text)
        // The second choice is the girl option, which reaches the backend as sex 1.
        page.findViewById<View>(R.id.choose_two_tv).performClick()
        page = page()
        assertEquals(2, vp.currentItem)
        // DatePicker months start at zero, so month 4 is May, and the backend receives 2019-05.
        page.findViewById<DatePicker>(R.id.birthday_dp).updateDate(2019, 4, 1)
        page.findViewById<View>(R.id.next_tv).performClick()
        page = page()
        assertEquals(screen.getString(R.string.left_hand), page.findViewById<TextView>(R.id.choose_one_tv).text)
        // The first choice is the left hand, stored as hand 0, and it moves on to page 4.
        page.findViewById<View>(R.id.choose_one_tv).performClick()
        page = page()
        assertEquals(screen.getString(R.string.replace_toothbrush_in_three_months), said())
        // Back returns from page 4 to page 3. Choosing the hand again and pressing next then moves
        // on to page 5.
        screen.findViewById<View>(R.id.back).performClick()
        assertEquals(3, vp.currentItem)
        page().findViewById<View>(R.id.choose_one_tv).performClick()
        page().findViewById<View>(R.id.next_tv).performClick()
        page = page()
        assertEquals(listOf(5, screen.getString(R.string.brush_your_teeth_twice_a_day)), listOf(vp.currentItem, said()))
        page.findViewById<View>(R.id.next_tv).performClick()
        // The upload is done once Paradise has been started, so the test waits for that instead of
        // a fixed time.
        runUntil { shadowOf(screen).peekNextStartedActivity() != null }
        synchronized(backend) {
            assertTrue(user.hasInfo)
            // The nickname is stored Base64-encoded. The MIME decoder also accepts line breaks
            // inside the encoded text.
            assertEquals("小宝", String(Base64.getMimeDecoder().decode(user.nick)))
            assertEquals(listOf(1, "2019-05", 0), listOf(user.sex, user.birthday, user.hand))
            // The image URL is fetched back, and its bytes must equal the camera photo's, not the
            // gallery pick's.
            assertTrue(URL(user.image).readBytes().contentEquals(photo.readBytes()))
        }
        assertEquals(ParadiseActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
