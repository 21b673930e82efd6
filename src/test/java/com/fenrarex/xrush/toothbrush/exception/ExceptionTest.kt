/*
 * Checks how server answers and transport failures turn into the code and message a caller sees.
 * convert runs a JSON string through the app's Gson converter the same way Retrofit would for a
 * response body. failure expects that conversion to throw and hands the exception to
 * ExceptionEngine.handleException, so its assertions read the engine's code and msg. The first
 * test covers the converter's check of the code/msg/data envelope. The second feeds HTTP, timeout
 * and host-lookup exceptions straight to the engine.
 */
package com.fenrarex.xrush.toothbrush.exception

import com.fenrarex.xrush.toothbrush.bean.LoginEntity
import com.fenrarex.xrush.toothbrush.bean.XrushRequestResult
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class ExceptionTest {

    /**
     * The TypeToken keeps the generic argument. Without it the converter would see a raw
     * XrushRequestResult and could not bind data to LoginEntity.
     */
    private val login: Type = object : TypeToken<XrushRequestResult<LoginEntity>>() {}.type

    /**
     * The Retrofit instance is built only because responseBodyConverter takes one, and its base
     * URL is never contacted. The empty array means the converter gets no method annotations.
     */
    private fun convert(type: Type, json: String): Any? = CustomGsonConverterFactory.create()
        .responseBodyConverter(type, arrayOf(), Retrofit.Builder().baseUrl("http://127.0.0.1/").build())
        .convert(ResponseBody.create(MediaType.get("application/json"), json))

    /** What the engine makes of what the converter threw. */
    private fun failure(type: Type, json: String) =
        ExceptionEngine.handleException(assertThrows(Exception::class.java) { convert(type, json) })

    @Test
    fun converterChecksTheEnvelopeOnly() {
        // The cast is unchecked because convert returns Any?, which erases the generic type.
        @Suppress("UNCHECKED_CAST")
        val ok = convert(login, """{"code":200,"msg":"success","data":{"is_info":1,"user_id":"10042"}}""") as XrushRequestResult<LoginEntity>
        assertEquals(LoginEntity(1, "10042"), ok.data)
        // a failure keeps the server's code and message, whatever its data holds
        failure(login, """{"code":2005,"msg":"No food left","data":"0"}""").let {
            assertEquals(2005, it.code)
            assertEquals("No food left", it.msg)
        }
        // With no msg field the engine reports an empty string. A non-success code fails even when
        // data is null.
        failure(login, """{"code":100,"data":null}""").let {
            assertEquals(100, it.code)
            assertEquals("", it.msg)
        }
        // WeChat's answers are no envelope: passed on as they are
        val weChat = convert(JsonObject::class.java, """{"errcode":40029,"errmsg":"invalid code"}""") as JsonObject
        assertEquals(40029, weChat["errcode"].asInt)
        // a successful answer that does not fit the bean, or no JSON at all, is a parse error
        for (json in listOf("""{"code":200,"msg":"success","data":"ok"}""", "<html>Bad gateway</html>")) {
            failure(login, json).let {
                assertEquals(ErrorType.PARSE_ERROR, it.code)
                assertEquals("解析错误", it.msg)
            }
        }
    }

    @Test
    fun engineMapsHttpStatusTimeoutAndHostFailures() {
        // Builds the error Response Retrofit would give for this status and wraps it in
        // HttpException before mapping it.
        fun http(status: Int) = ExceptionEngine.handleException(
            HttpException(Response.error<Any>(status, ResponseBody.create(MediaType.get("text/plain"), "no")))
        )
        // All three statuses share HTTP_ERROR as the code, but each one maps to its own message.
        mapOf(404 to "服务器异常，请稍后再试", 500 to "服务器遇到了一个未曾预料的状况，导致了它无法完成对请求的处理", 400 to "请求网络错误")
            .forEach { (status, msg) ->
                assertEquals(ErrorType.HTTP_ERROR, http(status).code)
                assertEquals(msg, http(status).msg)
            }
        // A timeout gets its own code, separate from the general network error below.
        ExceptionEngine.handleException(SocketTimeoutException("timeout")).let {
            assertEquals(ErrorType.NETWORK_TIME_OUT_ERROR, it.code)
            assertEquals("链接超时", it.msg)
        }
        // A failed host lookup shares NETWORK_ERROR with the refused connection in NetworkTest,
        // but it carries a different message.
        ExceptionEngine.handleException(UnknownHostException("api.example")).let {
            assertEquals(ErrorType.NETWORK_ERROR, it.code)
            assertEquals("网络不给力，请稍后再试", it.msg)
        }
    }
}
