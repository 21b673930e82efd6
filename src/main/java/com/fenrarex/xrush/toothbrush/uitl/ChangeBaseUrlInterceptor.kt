package com.fenrarex.xrush.toothbrush.uitl

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 带"url_name:wechat"头的请求改发到微信接口域名，并去掉该头
 */
class ChangeBaseUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Requests without the marker header pass through unchanged.
        if (request.header("url_name") != "wechat") return chain.proceed(request)
        // The "xrush.wechatUrl" system property can override the default WeChat API host.
        val base = HttpUrl.get(System.getProperty("xrush.wechatUrl", "https://api.weixin.qq.com/"))
        // Only the scheme, host and port change. Path and query are kept.
        val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
        // The marker header is removed so it is not sent to the server.
        return chain.proceed(request.newBuilder().removeHeader("url_name").url(url).build())
    }
}
