/*
 * Turns any Throwable into a RequestException that carries an ErrorType code and a Chinese display
 * message. Exceptions are classified by type in a fixed branch order, and the first match wins.
 * HTTP failures get a message chosen by status code, and other known types map to one fixed
 * message each. An incoming RequestException is rebuilt from its own code and message.
 */
package com.fenrarex.xrush.toothbrush.exception

import android.net.ParseException

import com.google.gson.JsonParseException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

/**
 * 异常信息处理
 */
object ExceptionEngine {

    /**
     * 对应HTTP的状态码
     */
    private const val UNAUTHORIZED = 401
    private const val FORBIDDEN = 403
    private const val NOT_FOUND = 404
    private const val REQUEST_TIMEOUT = 408
    private const val INTERNAL_SERVER_ERROR = 500
    private const val BAD_GATEWAY = 502
    private const val SERVICE_UNAVAILABLE = 503
    private const val GATEWAY_TIMEOUT = 504

    /**
     * Every branch assigns ex exactly once, so the result is never null.
     */
    fun handleException(e: Throwable): RequestException {
        val ex: RequestException
        if (e is HttpException) {     //HTTP错误
            ex = RequestException(e, ErrorType.HTTP_ERROR)
            // The status code only picks the message; the code stays HTTP_ERROR. For example, a
            // 404 gives code 1003 with the 404 message, and an unlisted 418 gives 1003 with the
            // generic network message.
            when (e.code()) {
                UNAUTHORIZED -> {
                    ex.msg = "当前请求需要用户验证"
                }
                FORBIDDEN -> {
                    ex.msg = "服务器已经理解请求，但是拒绝执行它"
                }
                NOT_FOUND -> {
                    ex.msg = "服务器异常，请稍后再试"
                }
                REQUEST_TIMEOUT -> {
                    ex.msg = "请求超时"
                }
                GATEWAY_TIMEOUT -> {
                    ex.msg = "作为网关或者代理工作的服务器尝试执行请求时，未能及时从上游服务器（URI标识出的服务器，例如HTTP、FTP、LDAP）或者辅助服务器（例如DNS）收到响应"
                }
                INTERNAL_SERVER_ERROR -> {
                    ex.msg = "服务器遇到了一个未曾预料的状况，导致了它无法完成对请求的处理"
                }
                BAD_GATEWAY -> {
                    ex.msg = "作为网关或者代理工作的服务器尝试执行请求时，从上游服务器接收到无效的响应"
                }
                SERVICE_UNAVAILABLE -> {
                    ex.msg = "由于临时的服务器维护或者过载，服务器当前无法处理请求"
                }
                else -> {
                    ex.msg = "请求网络错误"
                }
            }
        } else if (e is JsonParseException
            || e is JSONException
            || e is ParseException
        ) {
            ex = RequestException(e, ErrorType.PARSE_ERROR)
            ex.msg = "解析错误"
        } else if (e is ConnectException) {
            // ConnectException and UnknownHostException below both produce NETWORK_ERROR (1004)
            // and differ only in msg.
            ex = RequestException(e, ErrorType.NETWORK_ERROR)
            ex.msg = "网络异常"
        } else if (e is java.net.SocketTimeoutException
            || e is org.apache.http.conn.ConnectTimeoutException
        ) {
            ex = RequestException(e, ErrorType.NETWORK_TIME_OUT_ERROR)
            ex.msg = "链接超时"
        } else if (e is javax.net.ssl.SSLException) {
            ex = RequestException(e, ErrorType.SSL_ERROR)
            ex.msg = "证书出错"
        } else if (e is UnknownHostException) {
            ex = RequestException(e, ErrorType.NETWORK_ERROR)
            ex.msg = "网络不给力，请稍后再试"
        } else if (e is RequestException) {
            // The (status, message) constructor is used, so the result keeps the code and msg but
            // has no cause attached.
            ex = RequestException(e.code, e.msg)
            ex.msg = e.msg
        } else {
            // Any unmatched type becomes UNKNOWN_ERROR (1000), and its own message is kept, or an
            // empty string if it has none.
            ex = RequestException(e, ErrorType.UNKNOWN_ERROR)
            ex.msg = e.message?:""
        }
        return ex
    }
}
