/*
 * Covers RegisterActivity and ChangePasswordActivity for three cases: registering, resetting a
 * forgotten password and changing it from settings. verify takes RegisterActivity through sending
 * a code, rejecting that code for another number and the protocol check, then returns the
 * ChangePasswordActivity it opens. setPassword fills in that screen, waits until the backend holds
 * the new password and returns the success dialog. The type extra links the screens: register type
 * 0 leads to type 1, register type 1 leads to type 2, and settings open type 0 directly.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.dialog.ChangePasswordSuccessDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    init {
        backend
    }

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** RegisterActivity of [type]: the phone's SMS code verified, it opens ChangePasswordActivity. */
    private fun verify(type: Int, phone: String, tick: Boolean = true): ChangePasswordActivity {
        val register = Robolectric.buildActivity(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java).putExtra("type", type)).setup().get()
        // Type 0 gets the register title and any other type gets the get-back-password title.
        assertEquals(app.getString(if (type == 0) R.string.register else R.string.get_back_password), register.findViewById<TextView>(R.id.title_tv).text)
        register.type(R.id.input_phone_number_et, phone)
        register.click(R.id.get_code_tv)
        runUntil { register.mViewModel.mPhoneCode.value != null }
        register.type(R.id.input_code_et, synchronized(backend) { backend.smsCodes[phone]!! })
        // the code holds for the number it was sent to only
        register.findViewById<CheckBox>(R.id.protocol_cb).isChecked = true
        register.type(R.id.input_phone_number_et, "13800000019")
        ShadowToast.reset()
        register.click(R.id.login_btn)
        assertEquals(app.getString(R.string.verification_code_error), toast())
        register.findViewById<CheckBox>(R.id.protocol_cb).isChecked = false
        register.type(R.id.input_phone_number_et, phone)
        if (!tick) {
            register.click(R.id.login_btn)
            assertEquals(app.getString(R.string.please_read_and_agree_service_agreement_and_privacy), toast())
            register.findViewById<CheckBox>(R.id.protocol_cb).isChecked = true
        }
        register.click(R.id.login_btn)
        // Checking the code goes to the backend, so the next screen starts asynchronously and is
        // waited for.
        runUntil { shadowOf(register).peekNextStartedActivity() != null }
        return openNext(register) as ChangePasswordActivity
    }

    /** Types the password twice, waits for the backend to hold it and returns the success dialog. */
    private fun setPassword(change: ChangePasswordActivity, password: String, userId: String): ChangePasswordSuccessDialog {
        change.type(R.id.input_code_et, password)
        change.type(R.id.input_code_two_et, password)
        change.click(R.id.login_btn)
        // The success dialog is a fragment, so its arrival is polled in the fragment manager.
        runUntil { change.supportFragmentManager.fragments.any { it is ChangePasswordSuccessDialog } }
        assertEquals(password, synchronized(backend) { backend.users[userId]!!.password })
        return change.supportFragmentManager.fragments.filterIsInstance<ChangePasswordSuccessDialog>().single()
    }

    private fun ChangePasswordSuccessDialog.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun registerSetsAPasswordThenSignsIn() {
        val phone = "13800000011"
        val change = verify(0, phone, tick = false)
        // Verifying the code on the register path already creates the backend user, before any
        // password is set.
        val user = synchronized(backend) { backend.users.values.single { it.phone == phone } }
        assertEquals(1, change.intent.getIntExtra("type", -1))
        assertEquals(user.id, change.intent.getStringExtra("userId"))
        change.type(R.id.input_code_et, "pw-1")
        // Only the first field is filled, so the empty-password toast shows. A different second
        // value then gives the mismatch toast.
        change.click(R.id.login_btn)
        assertEquals(app.getString(R.string.input_password), toast())
        change.type(R.id.input_code_two_et, "pw-2")
        change.click(R.id.login_btn)
        assertEquals(app.getString(R.string.password_not_same), toast())
        val done = setPassword(change, "pw-1", user.id)
        assertEquals(app.getString(R.string.register_success), done.text(R.id.content_tv))
        // After registration, first_btn signs the new user in, and with no family yet this opens
        // PerfectInformation.
        done.requireView().findViewById<View>(R.id.first_btn).performClick()
        signedIn { it.phone == phone }
        assertTrue(openNext(change) is PerfectInformationActivity)
    }

    @Test
    fun forgottenPasswordIsResetAndSettingsChangeIt() {
        val phone = "13800000012"
        val user = synchronized(backend) { backend.addPlayer("宝宝", 0).apply { this.phone = phone; password = "old" } }
        val reset = verify(1, phone)
        assertEquals(2, reset.intent.getIntExtra("type", -1))
        var done = setPassword(reset, "new-1", user.id)
        assertEquals(listOf(app.getString(R.string.get_back_password_success), app.getString(R.string.login)),
            listOf(done.text(R.id.content_tv), done.text(R.id.first_btn)))
        done.requireView().findViewById<View>(R.id.first_btn).performClick()
        val login = shadowOf(reset).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // After a reset, the login screen starts in a fresh task that clears the screens behind
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)

        SPUtil.saveValue("userID", user.id)
        // No userId extra is passed here, so the saved userID is what names the account whose
        // password changes.
        val settings = Robolectric.buildActivity(ChangePasswordActivity::class.java, Intent(app, ChangePasswordActivity::class.java).putExtra("type", 0)).setup().get()
        assertEquals(app.getString(R.string.change_password), settings.findViewById<TextView>(R.id.title_tv).text)
        done = setPassword(settings, "new-2", user.id)
        assertEquals(app.getString(R.string.return_to_setting), done.text(R.id.first_btn))
        done.requireView().findViewById<View>(R.id.first_btn).performClick()
        // From settings, first_btn only closes the screen.
        assertTrue(settings.isFinishing)
    }
}
