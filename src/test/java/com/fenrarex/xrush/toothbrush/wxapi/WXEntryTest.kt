package com.fenrarex.xrush.toothbrush.wxapi

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.widget.CheckBox
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.ui.launch.LoginActivity
import com.fenrarex.xrush.toothbrush.ui.launch.PerfectInformationActivity
import com.fenrarex.xrush.toothbrush.ui.launch.click
import com.fenrarex.xrush.toothbrush.ui.launch.signedIn
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryTest {
    init {
        backend
    }

    /** WeChat hands its answer to the app's WXEntryActivity, the way WeChat's own intent carries it. */
    private fun answer(resp: BaseResp): WXEntryActivity {
        val content = "weixin://sendresp"
        val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun authAnswerSignsTheFamilyIn() {
        SPUtilNO.saveValue("isShowProtocol", true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<CheckBox>(R.id.protocol_cb).isChecked = true
        login.click(R.id.wx)
        assertEquals(0, SPUtil.getInt("loginType"))
        shadowOf(login.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        login.click(R.id.wx)
        assertEquals(4, SPUtil.getInt("loginType"))
        assertEquals("com.tencent.mm", shadowOf(login).nextStartedActivity.component!!.packageName)

        val entry = answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-42"; state = "diandi_wx_login" })
        assertTrue(entry.isFinishing)
        assertEquals("wx-42", SPUtil.getString("registeredId"))
        signedIn { it.thirdIds[1] == "wx-42" }
        assertTrue(openNext(login) is PerfectInformationActivity)
    }

    @Test
    fun shareAnswerPostsItsTransactionTag() {
        val heard = mutableListOf<String>()
        listOf("share_dialog_wx", "share_dialog_pyq").forEach { LiveEventBus.get(it, String::class.java).observeForever { tag -> heard += tag } }
        answer(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; transaction = "share_dialog_wx" })
        answer(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; transaction = "share_dialog_pyq" })
        runFor(100)
        assertEquals(listOf("share_dialog_pyq"), heard)
    }
}
