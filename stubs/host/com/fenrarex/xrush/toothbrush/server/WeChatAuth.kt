// Stands in for WeChat's sign-in service (sns/oauth2/access_token on WeChat's API host), an outside service that
// can't be had here: a small server on 127.0.0.1 that keeps a stable openid for each person. [authorize] is WeChat's
// side of a sign-in: the person agrees and the app is handed a fresh one-time code; the app then exchanges that code
// for the person's openid (and an access_token). An unknown or used code gets WeChat's error answer, without openid.
// The app reaches it through the system property xrush.wechatUrl (uitl/ChangeBaseUrlInterceptor).
package com.fenrarex.xrush.toothbrush.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

class WeChatAuth private constructor(private val http: HttpServer) {

    val baseUrl = "http://127.0.0.1:${http.address.port}/"

    /** person → openid */
    private val openIds = HashMap<String, String>()
    /** codes handed out and not yet used → openid */
    private val codes = HashMap<String, String>()

    companion object {
        fun start(): WeChatAuth {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val auth = WeChatAuth(http)
            http.createContext("/") { auth.handle(it) }
            http.start()
            return auth
        }

        private fun token() = UUID.randomUUID().toString().replace("-", "")
    }

    /** [person] agrees to sign in with WeChat: the one-time code WeChat hands the app. */
    @Synchronized
    fun authorize(person: String): String {
        val openid = openIds.getOrPut(person) { "o" + token().take(27) }
        return token().also { codes[it] = openid }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val q = XrushBackend.params(ex.requestURI.rawQuery)
            val openid = synchronized(this) {
                // appid and secret are not checked here, while WeChat rejects a request whose
                // appid or secret is wrong.
                if (ex.requestURI.path == "/sns/oauth2/access_token" && q["grant_type"] == "authorization_code") codes.remove(q["code"]) else null
            }
            val answer = if (openid == null) mapOf("errcode" to 40029, "errmsg" to "invalid code")
            else mapOf("access_token" to token(), "expires_in" to 7200, "refresh_token" to token(), "openid" to openid, "scope" to "snsapi_userinfo")
            val bytes = Gson().toJson(answer).toByteArray()
            ex.responseHeaders.set("Content-Type", "application/json; encoding=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }
}
