/*
 * Exercises the baby-profile editor: it loads the signed-in user's profile, changes the avatar,
 * name, gender, hand and birth month through the editor's dialogs, and saves to the backend. The
 * image pickers never run; the tests check the intent that would start them and then call the
 * pickers' static result callbacks directly. The birth wheels are driven by calling their change
 * listener through the Robolectric shadow. After a save the backend user is read under its lock,
 * and Mine is paused and resumed so that it shows the new name.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.widget.WheelView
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class EditBabyInfoTest {

    private fun EditBabyInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun EditBabyInfoActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Fires the wheel's change listener with the current value as the old one and the index of
     * text in displayedValues as the new one, standing in for a scroll; a text that is not
     * displayed gives index -1.
     */
    private fun WheelView.pick(text: String) =
        shadowOf(this).onValueChangeListener.onValueChange(this, value, displayedValues.indexOf(text))

    @Test
    fun editTheProfileAndSeeItOnMine() {
        val user = signIn { birthday = "2018-05"; hand = 1 }
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup()
        mine.get().findViewById<View>(R.id.edit_info_layout).performClick()
        val edit = openNext(mine.get()) as EditBabyInfoActivity
        // The default name appears once the profile has loaded, so the checks that follow run
        // against loaded data.
        runUntil { edit.text(R.id.baby_name_tv) == "宝宝" }
        assertEquals(edit.getString(R.string.baby_boy), edit.text(R.id.gender_tv))
        // The user was signed in with hand 1, which shows as the right-hand text.
        assertEquals(edit.getString(R.string.right_hand), edit.text(R.id.hand_tv))
        assertEquals("2018-05", edit.text(R.id.date_birth_tv))

        // the avatar from the gallery: Album's picker answers through the app's own onResult
        edit.click(R.id.baby_head_iv)
        // Option two of the chooser is the gallery and option one the camera, as the second test
        // confirms.
        assertEquals(edit.getString(R.string.gallery), edit.cameraDialog.findViewById<TextView>(R.id.dialog_choose_two).text)
        edit.cameraDialog.findViewById<View>(R.id.dialog_choose_two).performClick()
        // Choosing an option closes the chooser before the picker is started.
        assertFalse(edit.cameraDialog.isShowing)
        assertEquals(AlbumActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        // The file holds known bytes so that the uploaded copy can be compared with it after
        // saving.
        val picked = File(edit.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = picked.path }))

        edit.click(R.id.baby_name_layout)
        edit.nameDialog.findViewById<EditText>(R.id.name).setText("Mia")
        edit.nameDialog.findViewById<View>(R.id.name_confirm_tv).performClick()
        edit.click(R.id.gender_layout)
        edit.genderDialog.findViewById<View>(R.id.dialog_choose_two).performClick()
        edit.click(R.id.hand_layout)
        // This choice ends up as hand 0 on the backend, and choice two of the gender dialog ends
        // up as sex 1.
        edit.handDialog.findViewById<View>(R.id.dialog_choose_one).performClick()
        edit.click(R.id.date_birth_layout)
        edit.birthDialog.findViewById<WheelView>(R.id.year_wl).pick("2015")
        // Picking only the year sets the month to 12, as the shown text proves.
        assertEquals("2015-12", edit.text(R.id.date_birth_tv))
        edit.birthDialog.findViewById<WheelView>(R.id.month_wl).pick("03")
        assertEquals("2015-03", edit.text(R.id.date_birth_tv))
        // Cancelling the birth dialog keeps the month already picked, since the saved birthday is
        // 2015-03.
        edit.birthDialog.findViewById<View>(R.id.dialog_cancel).performClick()

        edit.click(R.id.save)
        runUntil { edit.isFinishing }
        assertEquals(edit.getString(R.string.success), ShadowToast.getTextOfLatestToast())
        synchronized(backend) {
            // The nickname is stored Base64-encoded, so the test decodes it with the MIME decoder
            // before comparing.
            assertEquals("Mia", String(Base64.getMimeDecoder().decode(user.nick)))
            assertEquals(listOf(1, 0, "2015-03"), listOf(user.sex, user.hand, user.birthday))
            // The avatar URL on the backend serves exactly the bytes of the picked file.
            assertTrue(URL(user.image).readBytes().contentEquals(picked.readBytes()))
            // The save also records an event for this user, matched by its type number and user
            // id.
            assertTrue(backend.events.any { it["eventType"].asInt == 20 && it["userId"].asString == user.id })
        }
        // Pausing and resuming Mine makes it load the profile again, and the wait below checks for
        // the saved name.
        mine.pause().resume()
        runUntil { mine.get().findViewById<TextView>(R.id.name).text == "Mia" }
        assertEquals("Mia", mine.get().findViewById<TextView>(R.id.name).text)
    }

    @Test
    fun cameraAvatarCancelsBirthdayDefaultAndAFailedSave() {
        val user = signIn()
        // The editor is built directly here, without going through Mine.
        val edit = Robolectric.buildActivity(EditBabyInfoActivity::class.java).setup().get()
        runUntil { edit.text(R.id.baby_name_tv) == "宝宝" }
        edit.click(R.id.baby_head_iv)
        val camera = edit.cameraDialog.findViewById<TextView>(R.id.dialog_choose_one)
        assertEquals(edit.getString(R.string.camera), camera.text)
        camera.performClick()
        assertEquals(CameraActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        val shot = File(edit.cacheDir, "shot.jpg").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        CameraActivity.sResult.onAction(shot.path)
        // The path from the camera callback becomes the pending avatar at once.
        assertEquals(shot.path, edit.headImg)

        edit.click(R.id.gender_layout)
        edit.genderDialog.findViewById<View>(R.id.dialog_cancel).performClick()
        edit.click(R.id.hand_layout)
        edit.handDialog.findViewById<View>(R.id.dialog_cancel).performClick()
        edit.click(R.id.baby_name_layout)
        edit.nameDialog.findViewById<EditText>(R.id.name).setText("Zoe")
        edit.nameDialog.findViewById<View>(R.id.cancel_tv).performClick()
        // Each cancel closes its dialog and keeps the earlier value, and that includes the name
        // typed but never confirmed.
        assertFalse(edit.genderDialog.isShowing || edit.handDialog.isShowing || edit.nameDialog.isShowing)
        // The default user shows the left-hand text.
        assertEquals(listOf("宝宝", edit.getString(R.string.baby_boy), edit.getString(R.string.left_hand)),
            listOf(edit.text(R.id.baby_name_tv), edit.text(R.id.gender_tv), edit.text(R.id.hand_tv)))
        // the month picked first: the year is 2019 until one is picked
        edit.click(R.id.date_birth_layout)
        edit.birthDialog.findViewById<WheelView>(R.id.month_wl).pick("07")
        assertEquals("2019-07", edit.text(R.id.date_birth_tv))

        // Removing the user from the backend makes the save request fail.
        synchronized(backend) { backend.users.remove(user.id) }
        edit.click(R.id.save)
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(edit.getString(R.string.request_failed_try_again), ShadowToast.getTextOfLatestToast())
        // A failed save shows the retry toast and leaves the editor open.
        assertFalse(edit.isFinishing)
    }
}
