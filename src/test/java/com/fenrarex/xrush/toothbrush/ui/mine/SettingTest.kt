/*
 * Exercises the settings screen reached from Mine: what it shows, the pages its rows open, the
 * in-app update, logging out, deleting the account and changing the phone number. The helpers
 * click views by id, read their text and capture the next intent an activity starts, so most
 * checks compare intents rather than opening the target screens. Backend state is seeded and read
 * under synchronized(backend). Waits use runUntil because replies arrive later, and runFor
 * advances time when some must pass.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import cn.jpush.android.api.JPushInterface
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.server.AppRelease
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.dialog.FailureDialog
import com.fenrarex.xrush.toothbrush.ui.launch.ChangePasswordActivity
import com.fenrarex.xrush.toothbrush.ui.launch.LoginActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Builds a fresh Mine activity on each call, opens settings from its row and returns the
     * started SettingActivity.
     */
    private fun settings(): SettingActivity {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.click(R.id.setting_layout)
        return openNext(mine) as SettingActivity
    }

    /**
     * Clicks a row and takes the intent it started. nextStartedActivity consumes that intent, so
     * each call sees only its own.
     */
    private fun SettingActivity.started(layout: Int): Intent {
        click(layout)
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun settingsShowAndOpenTheirPages() {
        signIn { phone = "13800138000" }
        val app = RuntimeEnvironment.getApplication()
        // The 2048 bytes of cached image are expected to show as "2.00KB", that is 2048 / 1024 = 2
        // with two decimals.
        File(app.cacheDir, "img").apply { mkdirs() }.resolve("1.png").writeBytes(ByteArray(2048))
        // Push is marked as running first, so the switch starts checked and each click can be seen
        // toggling the flag.
        JPushInterface.stopped = false
        val s = settings()
        runUntil { s.text(R.id.phone_tv).isNotEmpty() && s.text(R.id.tip).isNotEmpty() }
        assertEquals("13800138000", s.text(R.id.phone_tv))
        assertEquals(s.getString(R.string.already_latest_version), s.text(R.id.tip))
        assertEquals("2.00KB", s.text(R.id.mb))

        val push = s.findViewById<SwitchCompat>(R.id.push_switch)
        assertTrue(push.isChecked)
        push.performClick()
        assertTrue(JPushInterface.stopped)
        push.performClick()
        assertFalse(JPushInterface.stopped)

        // Clearing the cache deletes the seeded file, and the size label drops to "0KB".
        s.click(R.id.clear_cache_layout)
        assertEquals("0KB", s.text(R.id.mb))
        assertFalse(File(app.cacheDir, "img/1.png").exists())

        s.click(R.id.version_update_layout)
        assertEquals(s.getString(R.string.already_latest_version), ShadowToast.getTextOfLatestToast())

        val rate = s.started(R.id.score_layout)
        // The rating row opens the store page for this package.
        assertEquals(listOf(Intent.ACTION_VIEW, "market://details?id=${s.packageName}"), listOf(rate.action, rate.dataString))
        // The privacy, third-party sharing and service rows are expected to open the same toolbar
        // page, each with its own "url" extra.
        val pages = listOf(R.id.yinsi_layout, R.id.disanfang_layout, R.id.fuwu_layout).map { s.started(it) }
        assertTrue(pages.all { it.component!!.className == ToolbarActivity::class.java.name })
        assertEquals(
            listOf("https://privacy.example/English", "http://203.0.113.10:8020/ThirdPartySharingListEnglish.html",
                "http://203.0.113.10:8020/UseProtocolEnglish.html"),
            pages.map { it.getStringExtra("url") })
        val password = s.started(R.id.change_password_layout)
        assertEquals(ChangePasswordActivity::class.java.name, password.component!!.className)
        // The change-password row opens ChangePasswordActivity with a type of 0.
        assertEquals(0, password.getIntExtra("type", -1))

        // The about page goes through openNext rather than the captured intent, because its views
        // are read.
        s.click(R.id.above_layout)
        val about = openNext(s)!!
        assertEquals(listOf("1.0", "support@vendor.example"), listOf(about.text(R.id.version_code), about.text(R.id.email)))
    }

    @Test
    fun updateTheAppOnlyFromTheSameSigner() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        val apk = File(Environment.getExternalStorageDirectory(), "xrush.apk")
        // A 300000-byte file and a release numbered 2 that points at it are published before
        // settings opens, so the version check finds an update.
        synchronized(backend) {
            backend.putFile("xrush.apk", ByteArray(300000) { it.toByte() })
            backend.app = AppRelease(2, "xrush.apk", "Faster\\nfixes", "2024-05-01 10:00:00")
        }
        val pm = shadowOf(app.packageManager)
        val ours = arrayOf(Signature("0a0b"))
        // The installed package gets one signature. archive() sets what the downloaded file
        // reports, so the test can present a foreign signer first and a matching one second.
        pm.getInternalMutablePackageInfo(app.packageName).signatures = ours
        fun archive(signers: Array<Signature>) =
            pm.setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = app.packageName; signatures = signers })
        try {
            val s = settings()
            runUntil { s.text(R.id.tip).isNotEmpty() }
            assertEquals(s.getString(R.string.find_new_app_version), s.text(R.id.tip))
            s.click(R.id.version_update_layout)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            // The dialog text is expected to end with the release day, the description heading and
            // the notes. The escaped \n in the notes has become a real line break.
            assertTrue(dialog.findViewById<TextView>(R.id.content_tv).text.endsWith("2024-05-01\n" +
                s.getString(R.string.app_update_des) + "：\nFaster\nfixes"))
            val update = dialog.findViewById<TextView>(R.id.update_tv)

            archive(arrayOf(Signature("0c0d")))
            update.performClick()
            // During the download, both update and close are disabled. Update becoming enabled
            // again marks the end of the refused attempt.
            assertFalse(update.isEnabled || dialog.findViewById<View>(R.id.close).isEnabled)
            runUntil { update.isEnabled }
            // A foreign signer leaves no file behind and starts no install.
            assertFalse(apk.exists())
            assertNull(shadowOf(app).nextStartedActivity)

            // With a matching signer, the install is started with a content URI from the app's
            // file provider. The file keeps all 300000 bytes, and the button reads 100%.
            archive(ours)
            update.performClick()
            runUntil { shadowOf(app).peekNextStartedActivity() != null }
            val install = shadowOf(app).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("content://${app.packageName}.fileprovider/external/xrush.apk", install.dataString)
            assertEquals(listOf(300000L, "100%"), listOf(apk.length(), update.text.toString()))
        } finally {
            // The release is cleared even when an assertion fails, so later tests see no update.
            synchronized(backend) { backend.app = null }
        }
    }

    @Test
    fun logOutOrDeleteTheAccount() {
        signIn()
        // A language and a bound address are saved, so logging out can be seen clearing the
        // address while keeping the language.
        SPUtil.saveValue("language_type", "en")
        SPUtil.saveValue("bleMac", "00:11:22:33:44:55")
        val s = settings()
        // Checks that Login is started as a new, cleared task and that the user id and bound
        // address are emptied. It also checks that the language and the Guide flag survive.
        fun leftForLogin(from: Activity) {
            val login = shadowOf(from).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, login.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
            assertEquals(listOf("", "", "en", true), listOf(SPUtil.getString("userID"), SPUtil.getString("bleMac"),
                SPUtil.getString("language_type"), SPUtil.getBoolean("Guide")))
        }
        s.click(R.id.login_out_tv)
        leftForLogin(s)

        // Signs in again on the same settings screen, because logging out cleared the session.
        val user = signIn()
        s.click(R.id.unregister_account_layout)
        val un = openNext(s) as UnregisterAccountActivity
        // With the agreement box unchecked, this click only shows a toast. After the box is
        // checked, the deletion reaches the backend and the user is removed.
        un.click(R.id.unregister_btn)
        assertEquals(un.getString(R.string.AgreeXrushAccountCancellationAgreement), ShadowToast.getTextOfLatestToast())
        un.findViewById<CheckBox>(R.id.cb).isChecked = true
        un.click(R.id.unregister_btn)
        runUntil { shadowOf(un).peekNextStartedActivity() != null }
        assertEquals(un.getString(R.string.cancellationsuccess), ShadowToast.getTextOfLatestToast())
        assertFalse(synchronized(backend) { user.id in backend.users })
        leftForLogin(un)
    }

    @Test
    fun changeThePhoneNumber() {
        val user = signIn { phone = "13800138000" }
        // Another backend user is given a second number, so that number counts as already in use.
        synchronized(backend) { backend.users.values.first { it !== user }.phone = "13900000000" }
        val s = settings()
        runUntil { s.text(R.id.phone_tv).isNotEmpty() }
        s.click(R.id.phone_layout)
        // The phone row starts ModifyPhoneActivity for a result with request code 2000. That
        // result is fed back at the end of the test.
        assertEquals(2000, shadowOf(s).peekNextStartedActivityForResult().requestCode)
        val m = openNext(s) as ModifyPhoneActivity
        val number = m.findViewById<EditText>(R.id.input_phone_number_et)
        // A ten-digit number is refused on the spot, before any code is requested.
        number.setText("1370000111")
        m.click(R.id.get_code_tv)
        assertEquals(m.getString(R.string.input_correct_phone_number), ShadowToast.getTextOfLatestToast())
        // Requests a code for a number and waits until the view model holds the same code that the
        // backend stored for that number, then returns it.
        fun code(phone: String): String {
            number.setText(phone)
            m.click(R.id.get_code_tv)
            runUntil { m.mViewModel.mPhoneCode.value?.code.let { it != null && it == synchronized(backend) { backend.smsCodes[phone] } } }
            return m.mViewModel.mPhoneCode.value!!.code
        }
        val taken = code("13900000000")
        // After a request, the get-code button shows a countdown ending in "S".
        assertTrue(m.text(R.id.get_code_tv).endsWith("S"))

        // Submits a code and returns either the FailureDialog content or the latest toast. The
        // toast is reset and the dialog removed, so the next call cannot match an earlier result.
        fun submit(withCode: String): String? {
            m.findViewById<EditText>(R.id.input_code_et).setText(withCode)
            ShadowToast.reset()
            m.click(R.id.submit_btn)
            runUntil { m.supportFragmentManager.findFragmentByTag("FailureDialog") != null || ShadowToast.getTextOfLatestToast() != null }
            val shown = m.supportFragmentManager.findFragmentByTag("FailureDialog") as FailureDialog?
            shown?.let { m.supportFragmentManager.beginTransaction().remove(it).commitNow() }
            return shown?.requireArguments()?.getString("content") ?: ShadowToast.getTextOfLatestToast()?.toString()
        }
        // The wrong code must differ from the real one: "111111" is used only when the real code
        // is "000000".
        assertEquals(m.getString(R.string.verification_code_error), submit(if (taken == "000000") "111111" else "000000"))
        assertEquals("This phone number is already in use", submit(taken))
        // the code holds for the number it was sent to only
        number.setText("13700001111")
        assertEquals(m.getString(R.string.verification_code_error), submit(taken))
        assertEquals("13800138000", synchronized(backend) { user.phone })
        // A minute passes after the first request before another code is asked for the new number.
        runFor(60000)
        assertEquals(m.getString(R.string.success), submit(code("13700001111")))
        assertEquals("13700001111", synchronized(backend) { user.phone })

        // Going back returns RESULT_CANCELED, yet settings is expected to reload and show the new
        // number on that result.
        m.click(R.id.back_iv)
        shadowOf(s).receiveResult(shadowOf(s).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        runUntil { s.text(R.id.phone_tv) == "13700001111" }
        assertEquals("13700001111", s.text(R.id.phone_tv))
    }
}
