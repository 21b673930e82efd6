package com.fenrarex.xrush.toothbrush.wxapi

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.XrushApp
import com.fenrarex.xrush.toothbrush.network.RetrofitClient
import com.fenrarex.xrush.toothbrush.network.XrushServer
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import retrofit2.await

/**
 * 微信回调页面: 登录授权 / 分享结果
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!XrushApp.mWxApi.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) = finish()

    override fun onResp(resp: BaseResp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) when (resp) {
            // 登录授权: 授权码换成 openid
            is SendAuth.Resp -> getOpenId(resp.code)
            // 分享成功: transaction 为 BaseTool.sharePic 设置的事件名
            is SendMessageToWX.Resp -> LiveEventBus.get(resp.transaction, String::class.java).post(resp.transaction)
        }
        finish()
    }

    /**
     * 用一次性的授权码向微信换取用户的 openid, 存为 registeredId: LoginActivity 用它调 registerLogin(1, …);
     * 换取失败则不登录. 本页随即关闭, 换取在它之后完成
     */
    private fun getOpenId(code: String) {
        val app = applicationContext
        MainScope().launch {
            val openId = try {
                RetrofitClient.getInstance().create(XrushServer::class.java)
                    .getWeChatInfo("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, "authorization_code")
                    .await().get("openid")?.asString
            } catch (e: Exception) {
                null
            }
            if (openId.isNullOrEmpty()) {
                Toast.makeText(app, R.string.tripartite_login_fail, Toast.LENGTH_SHORT).show()
            } else {
                SPUtil.saveValue("registeredId", openId)
                LiveEventBus.get("wxLogin", Boolean::class.java).post(true)
            }
        }
    }
}
