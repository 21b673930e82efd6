/*
 * Tests the WeChat side of signing in and sharing under Robolectric. LoginActivity starts WeChat,
 * and answer() then hands WeChat's reply to WXEntryActivity as an intent. For sign-in, the reply
 * carries a one-time code from the weChat stub. The app exchanges that code for an openid and
 * signs the matching backend user in, or creates that user. For sharing, a successful reply is
 * posted on LiveEventBus under its transaction tag.
 */
package com.fenrarex.xrush.toothbrush.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.openNext
import com.fenrarex.xrush.toothbrush.start.installWeChat
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.start.weChat
import com.fenrarex.xrush.toothbrush.ui.launch.LoginActivity
import com.fenrarex.xrush.toothbrush.ui.launch.PerfectInformationActivity
import com.fenrarex.xrush.toothbrush.ui.launch.click
import com.fenrarex.xrush.toothbrush.ui.launch.signedIn
import com.fenrarex.xrush.toothbrush.ui.launch.toast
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WXEntryTest {
    init {
        // Reading both properties makes sure each has been created before any test body runs.
        backend
        weChat
    }

    /** WeChat hands its answer to the app's WXEntryActivity, the way WeChat's own intent carries it. */
    private fun answer(resp: BaseResp): WXEntryActivity {
        // The same content text and package name are also passed to the call in the last extra, so
        // changing one means changing the other.
        val content = "weixin://sendresp"
        val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
        // setup() takes the activity through create, start and resume, where it handles the
        // intent.
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    /** [person] agrees in WeChat, which hands the app a new one-time code. */
    private fun weChatAgrees(person: String) =
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = weChat.authorize(person); state = "diandi_wx_login" })

    /**
     * The protocol box must be checked before the WeChat button is tapped.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        .apply { findViewById<CheckBox>(R.id.protocol_cb).isChecked = true }

    @Test
    fun theSamePersonReachesTheSameAccount() {
        SPUtilNO.saveValue("isShowProtocol", true)
        val first = login()
        // Without WeChat installed the tap does nothing, so loginType stays 0; after installWeChat
        // the tap sets 4 and starts WeChat's activity.
        first.click(R.id.wx)
        assertEquals(0, SPUtil.getInt("loginType"))
        installWeChat()
        first.click(R.id.wx)
        assertEquals(4, SPUtil.getInt("loginType"))
        assertEquals("com.tencent.mm", shadowOf(first).nextStartedActivity.component!!.packageName)

        // The entry activity finishes itself once it has passed the answer on.
        assertTrue(weChatAgrees("Lily's mum").isFinishing)
        runUntil { SPUtil.getString("registeredId").isNotEmpty() }
        val openId = SPUtil.getString("registeredId")
        // The user is found by the openid stored under third-party key 1, the same id the app
        // saved as registeredId.
        val user = signedIn { it.thirdIds[1] == openId }
        assertEquals(user.id, SPUtil.getString("userID"))
        assertTrue(openNext(first) is PerfectInformationActivity)

        // signed out, then in again with WeChat's next code
        SPUtil.saveValue("userID", "")
        SPUtil.saveValue("registeredId", "")
        login().click(R.id.wx)
        // authorize hands out a new code, but the same person keeps the same openid. That leads
        // back to the same user, with no second one created.
        weChatAgrees("Lily's mum")
        assertEquals(user, signedIn { it.thirdIds[1] == openId })
        assertEquals(user.id, SPUtil.getString("userID"))
    }

    @Test
    fun aCodeWeChatDidNotGiveSignsNobodyIn() {
        SPUtilNO.saveValue("isShowProtocol", true)
        installWeChat()
        login().click(R.id.wx)
        runFor(300)
        // Clears earlier toasts so the check below sees only the one caused by the bad code.
        ShadowToast.reset()
        val users = synchronized(backend) { backend.users.size }
        // The stub has never handed out this code, so it answers with an error and no openid.
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "not-from-wechat"; state = "diandi_wx_login" })
        runUntil { toast() != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tripartite_login_fail), toast())
        // Gives any late writes 300 ms to land before checking that nothing was stored or created.
        runFor(300)
        assertEquals(listOf("", ""), listOf(SPUtil.getString("registeredId"), SPUtil.getString("userID")))
        assertEquals(users, synchronized(backend) { backend.users.size })
    }

    @Test
    fun shareAnswerPostsItsTransactionTag() {
        val heard = mutableListOf<String>()
        listOf("share_dialog_wx", "share_dialog_pyq").forEach { LiveEventBus.get(it, String::class.java).observeForever { tag -> heard += tag } }
        // Only the share with ERR_OK is posted; a cancelled one is not.
        answer(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; transaction = "share_dialog_wx" })
        answer(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; transaction = "share_dialog_pyq" })
        // LiveEventBus delivers on the main looper, so the events arrive only once it has run.
        runFor(100)
        assertEquals(listOf("share_dialog_pyq"), heard)
    }
}
