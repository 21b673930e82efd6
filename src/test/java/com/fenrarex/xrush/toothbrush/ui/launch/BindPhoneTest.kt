/*
 * Walks the bind-phone screen for an account saved with loginType 5 and registeredId g-bind. The
 * steps are picking an area code in PhoneAreaCodeActivity, fetching an SMS code, and having a
 * wrong code and a code for another number rejected. Finally it finds the backend user that holds
 * g-bind in thirdIds[2] and checks that this user got the phone and the saved userID. The init
 * block evaluates backend before any activity starts.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BindPhoneTest {
    init {
        backend
    }

    @Test
    fun bindAPhoneWithItsAreaCodeToTheGoogleAccount() {
        // These two saved values decide which account the bound phone is attached to, and the user
        // is later found through g-bind.
        SPUtil.saveValue("loginType", 5)
        SPUtil.saveValue("registeredId", "g-bind")
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        bind.click(R.id.phone_area_code)
        val asked = shadowOf(bind).nextStartedActivityForResult
        // The picker is started for a result under request code 2000. The same intent is handed
        // back through receiveResult below.
        assertEquals(2000, asked.requestCode)
        val codes = Robolectric.buildActivity(PhoneAreaCodeActivity::class.java, asked.intent).setup().get()
        // Gives the list time to lay out, so that getChildAt(1) returns a row.
        runFor(100)
        val row = codes.findViewById<RecyclerView>(R.id.rv).getChildAt(1)
        val area = row.findViewById<TextView>(R.id.code).text.toString()
        row.performClick()
        assertTrue(codes.isFinishing)
        // Robolectric does not pass results between activities here, so the picker's result code
        // and intent are delivered by hand.
        shadowOf(bind).receiveResult(asked.intent, shadowOf(codes).resultCode, shadowOf(codes).resultIntent)
        assertEquals(area, bind.findViewById<TextView>(R.id.phone_area_code).text)

        val phone = "13800000021"
        bind.type(R.id.input_phone_number_et, phone)
        bind.click(R.id.get_phone_code_tv)
        runUntil { bind.mViewModel.mPhoneCode.value != null }
        val code = synchronized(backend) { backend.smsCodes[phone]!! }
        // Any value other than the real code works, so 000001 is used only when the real code
        // happens to be 000000.
        bind.type(R.id.input_phone_code_et, if (code == "000000") "000001" else "000000")
        bind.click(R.id.name_next_ib)
        assertEquals("验证码错误", toast())
        bind.type(R.id.input_phone_code_et, code)
        // the code holds for the number it was sent to only
        bind.type(R.id.input_phone_number_et, "13800000022")
        ShadowToast.reset()
        bind.click(R.id.name_next_ib)
        assertEquals("验证码错误", toast())
        bind.type(R.id.input_phone_number_et, phone)
        bind.click(R.id.name_next_ib)
        // Waits until the latest dialog has been closed after the bind request.
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        val user = synchronized(backend) { backend.users.values.single { it.thirdIds[2] == "g-bind" } }
        // The stored phone is the area code without its plus sign followed by the number. For
        // example, +86 and 13800000021 give 8613800000021.
        assertEquals(area.removePrefix("+") + phone, user.phone)
        assertEquals(user.id, SPUtil.getString("userID"))
        assertTrue(openNext(bind) is PerfectInformationActivity)
    }
}
