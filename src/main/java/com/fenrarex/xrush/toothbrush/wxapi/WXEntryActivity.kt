package com.fenrarex.xrush.toothbrush.wxapi

import android.app.Activity
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.fenrarex.xrush.toothbrush.XrushApp
import com.fenrarex.xrush.toothbrush.uitl.SPUtil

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
            // 登录授权: LoginActivity 用 registeredId 调 registerLogin(1, …)
            is SendAuth.Resp -> {
                SPUtil.saveValue("registeredId", resp.code)
                LiveEventBus.get("wxLogin", Boolean::class.java).post(true)
            }
            // 分享成功: transaction 为 BaseTool.sharePic 设置的事件名
            is SendMessageToWX.Resp -> LiveEventBus.get(resp.transaction, String::class.java).post(resp.transaction)
        }
        finish()
    }
}
