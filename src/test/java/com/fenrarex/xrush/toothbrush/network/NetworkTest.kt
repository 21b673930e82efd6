/*
 * Drives the app's view models through real HTTP to the test backend and checks where results and
 * failures land in their LiveData. Each test signs a user in, calls a view-model method and then
 * waits with runUntil, because the request completes off the test thread. The refused-connection
 * test makes its call inside restartBackend's block and expects a ConnectException, then checks
 * that the same client reaches the backend afterwards. The last test points the xrush.wechatUrl
 * property at a local HttpServer that records every request it receives, then checks which host
 * each call reached.
 */
package com.fenrarex.xrush.toothbrush.network

import com.fenrarex.xrush.toothbrush.exception.ErrorType
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.restartBackend
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.viewmodel.LoginViewMode
import com.fenrarex.xrush.toothbrush.viewmodel.MineViewMode
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress

/** The app's view models → Repository → NetworkRequest → RetrofitClient against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    @Test
    fun successDataReachesTheLiveData() {
        val user = signIn { phone = "13800000021" }
        val vm = MineViewMode()
        vm.personalData(user.id)
        // The wait ends on either outcome, so a failure shows up in the assertNull below instead
        // of as a timeout.
        runUntil { vm.mPersonalData.value != null || vm.mException.value != null }
        assertNull(vm.mException.value)
        assertEquals(user.nick, vm.mPersonalData.value!!.nick_name)
        assertEquals("13800000021", vm.mPersonalData.value!!.phone)
    }

    @Test
    fun serverErrorCodeReachesMException() {
        // The account's password is set to right so that calling verifyPassword with wrong gets
        // back the server's own error envelope.
        signIn { phone = "13800000022"; password = "right" }
        val vm = LoginViewMode()
        vm.verifyPassword("13800000022", "wrong")
        runUntil { vm.mException.value != null }
        // Code 101 and its text come straight from the server's answer and are not replaced by an
        // ErrorType.
        assertEquals(101, vm.mException.value!!.code)
        assertEquals("Wrong password", vm.mException.value!!.msg)
        assertNull(vm.mVerifyPassword.value)
    }

    @Test
    fun refusedConnectionIsANetworkError() {
        val user = signIn()
        val vm = MineViewMode()
        // The request is made inside the block, and the ConnectException asserted below shows that
        // nothing accepted the connection at that point.
        restartBackend {
            vm.personalData(user.id)
            runUntil { vm.mException.value != null }
        }
        val e = vm.mException.value!!
        assertEquals(ErrorType.NETWORK_ERROR, e.code)
        assertEquals("网络异常", e.msg)
        // The original exception is kept as the cause, so a refused connection can be told apart
        // from other network errors.
        assertTrue(e.cause is ConnectException)
        assertNull(vm.mPersonalData.value)
        // the same client reaches the backend started again on its port
        val login = LoginViewMode()
        // The area code and the number are joined by a bar. The backend keys smsCodes by the bare
        // number, as the next assertion reads it.
        login.sendPhoneCode("+86|13800000023")
        runUntil { login.mPhoneCode.value != null }
        // backend is also used by the server's threads, so its maps are read under its lock.
        assertEquals(synchronized(backend) { backend.smsCodes["13800000023"] }, login.mPhoneCode.value!!.code)
    }

    @Test
    fun weChatCallsGoToTheWeChatHostWithoutTheirHeaderOthersToTheBackend() {
        // Evaluating backend here makes sure it is initialised before RetrofitClient is used.
        backend
        val seen = mutableListOf<Pair<String, String?>>()
        // Port 0 lets the system choose a free port, which is read back later through
        // wechat.address.port.
        val wechat = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        wechat.createContext("/") { ex ->
            synchronized(seen) { seen += ex.requestURI.toString() to ex.requestHeaders.getFirst("url_name") }
            val body = """{"access_token":"t1","openid":"o1"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        wechat.start()
        // The previous value is saved so the finally block can restore it and keep it from leaking
        // into other tests.
        val before = System.getProperty("xrush.wechatUrl")
        System.setProperty("xrush.wechatUrl", "http://127.0.0.1:${wechat.address.port}/")
        try {
            val server = RetrofitClient.getInstance().create(XrushServer::class.java)
            val token = server.getWeChatInfo("wxapp", "s3", "c0de", "authorization_code").execute().body()!!
            assertEquals("o1", token["openid"].asString)
            val info = server.getWeChatUserInfo("t1", "o1").execute().body()!!
            assertEquals("t1", info["access_token"].asString)
            // sendPhoneCode is a suspend function, so it needs runBlocking. It is not among the
            // recorded requests, which shows it went to the backend.
            val code = runBlocking { server.sendPhoneCode("+86|13800000024") }
            assertEquals(synchronized(backend) { backend.smsCodes["13800000024"] }, code.data!!.code)
            // Exactly the two WeChat calls reached the local server, with their queries intact and
            // no url_name header.
            assertEquals(
                listOf(
                    "/sns/oauth2/access_token?appid=wxapp&secret=s3&code=c0de&grant_type=authorization_code" to null,
                    "/sns/userinfo?access_token=t1&openid=o1" to null
                ),
                synchronized(seen) { seen.toList() }
            )
        } finally {
            if (before == null) System.clearProperty("xrush.wechatUrl") else System.setProperty("xrush.wechatUrl", before)
            wechat.stop(0)
        }
    }
}
