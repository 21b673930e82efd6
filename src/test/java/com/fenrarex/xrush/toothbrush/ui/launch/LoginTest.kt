/*
 * Exercises the login screen against the backend. It covers the first-run protocol dialog,
 * SMS-code and password login, the register, forgot-password and agreement links, the language
 * switch, and Google and Facebook answers. The top-level type, click and toast helpers are also
 * used by the other screen tests in this package. signedIn is how each login test waits for the
 * app to finish: it matches one backend user and waits until SP userID equals that user's id.
 * login() presets isShowProtocol and ticks the protocol box, so those tests start past the
 * agreement dialog.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.server.User
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.mine.ToolbarActivity
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler

/**
 * setText fires the field's text watchers just as typing would.
 */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Returns null when no toast has been shown since the last ShadowToast.reset.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** Waits until the backend's user [which] is signed in (SP userID, saved as the success dialog closes) and returns it. */
fun signedIn(which: (User) -> Boolean): User {
    var user: User? = null
    // The user is looked up again on each pass, because the request being waited on may be what
    // creates it. singleOrNull matches only when exactly one user fits.
    runUntil {
        user = synchronized(backend) { backend.users.values.singleOrNull(which) }
        user?.id == SPUtil.getString("userID")
    }
    // userID is saved as the success dialog closes, so the latest dialog must be that one, showing
    // the success text and already closed.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_successful),
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tip).text)
    assertFalse(ShadowDialog.getLatestDialog().isShowing)
    return user!!
}

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    init {
        backend
    }

    private fun login(): LoginActivity {
        // Marks the protocol as already seen, so no agreement dialog covers the screen.
        SPUtilNO.saveValue("isShowProtocol", true)
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get().also {
            it.findViewById<CheckBox>(R.id.protocol_cb).isChecked = true
        }
    }

    @Test
    fun firstRunShowsTheProtocolUntilAgreed() {
        // isShowProtocol is not set here, so the dialog opens by itself shortly after setup;
        // runFor waits for it.
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        runFor(100)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The WebView is the first child of the first child inside protocol_layout.
        val page = (dialog.findViewById<ViewGroup>(R.id.protocol_layout).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        assertEquals("http://203.0.113.10:8020/LoginEnglish.html", shadowOf(page).lastLoadedUrl)
        // "disagree" ends the app (System.exit): only its wiring is checked here
        assertTrue(dialog.findViewById<View>(R.id.disagree_protocol_btn).hasOnClickListeners())
        dialog.findViewById<View>(R.id.agree_protocol_btn).performClick()
        assertFalse(dialog.isShowing)
        // Agreeing saves isShowProtocol, so a second launch opens no new dialog and the latest
        // dialog is still the old one.
        assertTrue(SPUtilNO.getBoolean("isShowProtocol"))
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    @Test
    fun codeLoginOfANewPhoneOpensPerfectInformation() {
        val login = login()
        val phone = "13800000001"
        login.click(R.id.get_code_tv)
        // Asking for a code before any number is typed only shows a toast.
        assertEquals(login.getString(R.string.input_phone_number), toast())
        login.type(R.id.input_phone_number_et, phone)
        login.click(R.id.get_code_tv)
        runUntil { login.mViewModel.mPhoneCode.value != null }
        val code = synchronized(backend) { backend.smsCodes[phone]!! }
        val getCode = login.findViewById<TextView>(R.id.get_code_tv)
        // Once the code is sent, the button shows a countdown of seconds followed by S.
        assertTrue(getCode.text.matches(Regex("\\d+S")))
        login.findViewById<CheckBox>(R.id.protocol_cb).isChecked = false
        // The protocol box is checked before the code: with the box unticked, the agreement toast
        // comes first even though no code is typed.
        login.click(R.id.login_btn)
        assertEquals(login.getString(R.string.please_read_and_agree_service_agreement_and_privacy), toast())
        login.findViewById<CheckBox>(R.id.protocol_cb).isChecked = true
        login.click(R.id.login_btn)
        assertEquals(login.getString(R.string.input_code), toast())
        // Any value other than the real code works, so 000001 is used only when the real code
        // happens to be 000000.
        login.type(R.id.input_code_et, if (code == "000000") "000001" else "000000")
        login.click(R.id.login_btn)
        assertEquals(login.getString(R.string.verification_code_error), toast())
        login.type(R.id.input_code_et, code)
        // the code holds for the number it was sent to only
        login.type(R.id.input_phone_number_et, "13800000009")
        ShadowToast.reset()
        login.click(R.id.login_btn)
        assertEquals(login.getString(R.string.verification_code_error), toast())
        login.type(R.id.input_phone_number_et, phone)
        login.click(R.id.login_btn)
        // A phone the backend had not seen before ends up signed in as a new user, which is why
        // PerfectInformation opens next.
        signedIn { it.phone == phone }
        assertTrue(openNext(login) is PerfectInformationActivity)
        // Sixty seconds lets the countdown run out, and the button text then returns to its idle
        // label.
        runFor(60000)
        assertEquals(login.getString(R.string.get_verification_code), getCode.text)
    }

    @Test
    fun passwordLoginOfAKnownFamilyOpensParadise() {
        val phone = "13800000002"
        // addPlayer creates the user directly in the backend with a known password, so no
        // registration step is needed.
        synchronized(backend) { backend.addPlayer("宝宝", 0).apply { this.phone = phone; password = "secret" } }
        val log = ByteArrayOutputStream()
        // The handler collects whatever is logged under OkHttpClient's logger name, so the request
        // line can be checked for a query string.
        val logged = StreamHandler(log, SimpleFormatter()).also { Logger.getLogger(OkHttpClient::class.java.name).addHandler(it) }
        val login = login()
        login.click(R.id.login_by_phone_btn)
        login.type(R.id.input_phone_by_password_et, phone)
        login.type(R.id.input_password_et, "wrong")
        login.click(R.id.sign_in_by_password_btn)
        // The server's error message reaches the user unchanged as a toast.
        runUntil { toast() == "Wrong password" }
        assertEquals("Wrong password", toast())
        login.type(R.id.input_password_et, "secret")
        login.click(R.id.sign_in_by_password_btn)
        signedIn { it.phone == phone }
        // the password goes in the body, and the log shows no query
        assertTrue(synchronized(backend) { backend.queries.none { "secret" in it } })
        logged.flush()
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(logged)
        // The log must show the verifyPassword request and contain no question mark, so no request
        // carried a query string.
        assertTrue(log.toString().contains("/verifyPassword") && !log.toString().contains("?"))
        // A user that already has a family skips PerfectInformation: launch is saved, the screen
        // finishes and Paradise opens.
        assertTrue(SPUtil.getBoolean("launch"))
        assertTrue(login.isFinishing)
        assertEquals(ParadiseActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun helpRegisterForgotAndAgreementLinks() {
        val login = login()
        login.click(R.id.cant_get_verification_code_btn)
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        help.findViewById<View>(R.id.not_receive_code_layout).performClick()
        // Choosing the not-received option closes the help dialog.
        assertFalse(help.isShowing)
        login.click(R.id.register_btn)
        runFor(300)
        // Register and forgot-password open the same RegisterActivity, told apart by the type
        // extra (0 and 1).
        assertEquals(0, (openNext(login) as RegisterActivity).intent.getIntExtra("type", -1))
        login.click(R.id.forget_password_btn)
        runFor(300)
        assertEquals(1, (openNext(login) as RegisterActivity).intent.getIntExtra("type", -1))
        val protocol = login.findViewById<TextView>(R.id.protocol)
        // The agreement text carries clickable spans. Clicking each one in turn opens
        // ToolbarActivity with that page's url extra, and the order of the spans fixes the order
        // of the list below.
        val links = (protocol.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val urls = links.map { span ->
            span.onClick(protocol)
            (openNext(login) as ToolbarActivity).intent.getStringExtra("url")
        }
        assertEquals(listOf("http://203.0.113.10:8020/UseProtocolEnglish.html", "https://privacy.example/English"), urls)
    }

    @Test
    fun languageSwitchRecreatesTheScreenInTheOtherLanguage() {
        SPUtilNO.saveValue("isShowProtocol", true)
        // The controller is kept because the language switch recreates the activity, and
        // screen.get() then returns the new instance.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val first = screen.get()
        first.click(R.id.language_chinese_tv)
        runFor(100)
        val zh = screen.get()
        assertNotSame(first, zh)
        assertEquals("密码登录", zh.findViewById<TextView>(R.id.login_by_phone_btn).text)
        assertTrue(zh.findViewById<TextView>(R.id.protocol).text.startsWith("我已阅读并同意"))
        zh.click(R.id.language_english_tv)
        runFor(100)
        val en = screen.get()
        assertEquals("Log in with password", en.findViewById<TextView>(R.id.login_by_phone_btn).text)
        assertTrue(en.findViewById<TextView>(R.id.protocol).text.startsWith("I have read and agree"))
    }

    @Test
    fun googleAndFacebookAnswersLogTheFamilyIn() {
        val login = login()
        login.click(R.id.google)
        val google = shadowOf(login).nextStartedActivityForResult
        // The Google button starts its sign-in for a result under request code 9681.
        assertEquals(9681, google.requestCode)
        // The account handed to the screen carries the id g-42, which the app then saves as
        // registeredId.
        val account = GoogleSignInAccount.zaa("""{"id":"g-42","expirationTime":"4102444800","grantedScopes":[],"obfuscatedIdentifier":"o"}""")
        // The account is returned in the googleSignInAccount extra of an OK result.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // Google ids are stored in thirdIds[2] and Facebook ids in thirdIds[3].
        signedIn { it.thirdIds[2] == "g-42" }
        assertEquals("g-42", SPUtil.getString("registeredId"))
        assertTrue(openNext(login) is PerfectInformationActivity)

        val again = login()
        again.click(R.id.facebook)
        val facebook = shadowOf(again).nextStartedActivityForResult
        // The request the SDK put into the login intent is needed to build a result that matches
        // it.
        val request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val token = AccessToken("token", FacebookSdk.getApplicationId(), "fb-42", listOf("public_profile"), null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // createTokenResult is reached through reflection with access forced. It builds the
        // success result for that request and token, which the login fragment reads from its
        // result extra.
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(again).receiveResult(facebook.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        signedIn { it.thirdIds[3] == "fb-42" }
        assertEquals("fb-42", SPUtil.getString("registeredId"))
        // The Facebook path saves loginType 6.
        assertEquals(6, SPUtil.getInt("loginType"))
    }
}
