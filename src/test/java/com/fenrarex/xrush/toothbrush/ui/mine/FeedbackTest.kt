/*
 * Tests the feedback form: picking problem types from tags, describing the problem, adding and
 * removing images, leaving contact details and submitting to the backend. addImages taps the add
 * button, picks the camera or the gallery in the chooser, confirms the picker intent and answers
 * through the library's static callback. image() writes files whose content is their own name, so
 * uploads can be matched by reading their URLs back. One test follows a full submission; the other
 * walks through each validation toast in order and the five-image limit.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import com.yanzhenjie.album.app.camera.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    /**
     * Writes the file's name as its bytes and returns the path, so an uploaded copy can be
     * identified by its content alone.
     */
    private fun FeedbackActivity.image(name: String) = File(cacheDir, name).apply { writeBytes(name.toByteArray()) }.path

    /** taps the add-image button, then the camera (one) or the gallery (two); Album's pickers answer with [paths] */
    private fun FeedbackActivity.addImages(vararg paths: String, camera: Boolean = false) {
        findViewById<View>(R.id.problem_iv).performClick()
        cameraDialog.findViewById<View>(if (camera) R.id.dialog_choose_one else R.id.dialog_choose_two).performClick()
        val picker = if (camera) CameraActivity::class.java else AlbumActivity::class.java
        assertEquals(picker.name, shadowOf(this).nextStartedActivity.component!!.className)
        if (camera) CameraActivity.sResult.onAction(paths[0])
        else AlbumActivity.sResult.onAction(ArrayList(paths.map { p -> AlbumFile().apply { path = p } }))
        // Lets the app post the new images to the list before the caller inspects it.
        runFor(100)
    }

    /**
     * Returns the tag text of child i of the R.id.fbl container, which holds the problem types.
     */
    private fun FeedbackActivity.tag(i: Int) = findViewById<ViewGroup>(R.id.fbl).getChildAt(i).findViewById<TextView>(R.id.item_tag)

    @Test
    fun sendFeedbackWithImages() {
        val user = signIn()
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.findViewById<View>(R.id.feedback_layout).performClick()
        val fb = openNext(mine) as FeedbackActivity
        assertEquals(fb.getString(R.string.battery), fb.tag(0).text)
        fb.tag(0).performClick()
        fb.tag(4).performClick()
        fb.findViewById<EditText>(R.id.problem_et).setText("It does not charge")
        // The counter shows the characters typed out of 500, and the sentence is 18 characters
        // long.
        assertEquals("18/500", fb.findViewById<TextView>(R.id.problem_word_number_tv).text)
        fb.addImages(fb.image("a.jpg"), fb.image("b.jpg"))
        fb.addImages(fb.image("c.jpg"), camera = true)
        val rv = fb.findViewById<RecyclerView>(R.id.rv_problem)
        assertEquals(3, rv.adapter!!.itemCount)
        // Deleting position 1 drops b.jpg, the second image added, and leaves a.jpg and c.jpg in
        // order.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.delete).performClick()
        assertEquals(listOf("a.jpg", "c.jpg"), fb.imgUrl.map { File(it).name })
        fb.findViewById<EditText>(R.id.name).setText("Mum")
        fb.findViewById<EditText>(R.id.phone).setText("13800138000")
        fb.findViewById<View>(R.id.submit).performClick()
        // Submitting waits on the uploads, and the activity finishes once the request succeeds.
        runUntil { fb.isFinishing }
        assertEquals(fb.getString(R.string.success), ShadowToast.getTextOfLatestToast())
        synchronized(backend) {
            val sent = user.feedback.single()
            // The texts of the selected tags are joined with no separator into one kind string.
            assertEquals(fb.getString(R.string.battery) + fb.getString(R.string.others), sent["feed_kind"])
            assertEquals(listOf("It does not charge", "Mum", "13800138000"), listOf(sent["desc"], sent["real_name"], sent["tel"]))
            // Files go up as a comma-separated list of URLs, and reading each one back yields the
            // original names in order.
            assertEquals(listOf("a.jpg", "c.jpg"), sent["files"]!!.split(",").map { String(URL(it).readBytes()) })
        }
    }

    @Test
    fun checksTypeTextContactAndAtMostFiveImages() {
        val user = signIn()
        val fb = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Clearing old toasts first means a null result says that the submit raised no message.
        fun submit(): String? {
            ShadowToast.reset()
            fb.findViewById<View>(R.id.submit).performClick()
            return ShadowToast.getTextOfLatestToast()?.toString()
        }
        assertEquals(fb.getString(R.string.select_type_of_feedback), submit())
        fb.tag(2).performClick()
        // A second tap deselects the tag, so the type check fails again; the third tap selects it.
        fb.tag(2).performClick()
        assertEquals(fb.getString(R.string.select_type_of_feedback), submit())
        fb.tag(2).performClick()
        assertEquals(fb.getString(R.string.describe_your_problem), submit())
        fb.findViewById<EditText>(R.id.problem_et).setText("x".repeat(520))
        // Text beyond 500 characters is cut, so 520 letters show as 500/500.
        assertEquals("500/500", fb.findViewById<TextView>(R.id.problem_word_number_tv).text)
        val phone = fb.findViewById<EditText>(R.id.phone)
        for (bad in listOf("", "12345678901", "1380013800")) {
            phone.setText(bad)
            // Passing bad as the message names the offending value if the check fails.
            assertEquals(bad, fb.getString(R.string.input_correct_phone_number), submit())
        }
        phone.setText("mum@example")
        assertEquals(fb.getString(R.string.leave_your_name_and_mobile), submit())

        fb.addImages(*Array(4) { fb.image("$it.jpg") })
        fb.findViewById<View>(R.id.problem_iv).performClick()
        fb.cameraDialog.findViewById<View>(R.id.dialog_choose_two).performClick()
        // With four images already held, the gallery is asked for at most one more.
        assertEquals(1, shadowOf(fb).nextStartedActivity.getIntExtra("KEY_INPUT_LIMIT_COUNT", 0))
        fb.cameraDialog.findViewById<View>(R.id.dialog_cancel).performClick()
        // Two images are offered, but only five are kept in total.
        fb.addImages(fb.image("4.jpg"), fb.image("5.jpg"))
        assertEquals(5, fb.imgUrl.size)
        val dialog = fb.cameraDialog
        fb.findViewById<View>(R.id.problem_iv).performClick()
        // With five images held, the add button shows no chooser, and the same dialog object is
        // kept.
        assertTrue(dialog === fb.cameraDialog && !dialog.isShowing)

        phone.setText("mum@example.com")
        assertNull(submit())
        runUntil { fb.isFinishing }
        // All five images are uploaded with the feedback.
        synchronized(backend) { assertEquals(5, user.feedback.single()["files"]!!.split(",").size) }
    }
}
