/*
 * Builds one process-wide Retrofit and creates service proxies from it. The holder object
 * constructs the single instance on the first getInstance call; its init block builds the OkHttp
 * client and stores the Retrofit in the companion field that create reads. The xrush.baseUrl
 * system property overrides the default base URL.
 */
package com.fenrarex.xrush.toothbrush.network

import com.fenrarex.xrush.toothbrush.exception.CustomGsonConverterFactory
import com.fenrarex.xrush.toothbrush.uitl.ChangeBaseUrlInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

class RetrofitClient {

    //日志里的地址不带查询参数（验证码、密钥等）
    private val logging = HttpLoggingInterceptor { HttpLoggingInterceptor.Logger.DEFAULT.log(it.replace(Regex("\\?\\S*"), "")) }
    companion object {
        private lateinit var retrofit: Retrofit
        fun getInstance(): RetrofitClient {
            return SingletonHolder
                .INSTANCE
        }
    }

    /**
     * Must stay below the logging declaration: initializers and init blocks run in source order,
     * so logging exists when its level is set here.
     */
    init {
        logging.level = HttpLoggingInterceptor.Level.BASIC
        retrofit =
            Retrofit.Builder()
                .client(getOkHttpClient())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .baseUrl(System.getProperty("xrush.baseUrl", "http://203.0.113.10:1016/"))
                .build()
    }
    private fun getOkHttpClient(): OkHttpClient {
        // Interceptors run in the order added, so logging records the request as
        // ChangeBaseUrlInterceptor passes it on.
        return OkHttpClient.Builder()
                .addInterceptor(ChangeBaseUrlInterceptor())
                .addInterceptor(logging)
                .connectTimeout(30, TimeUnit.SECONDS)   //连接，写出，读取超时单位为秒，本身默认是10秒的
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)?:throw RuntimeException("Api service is null!")
    }

    private object SingletonHolder{
        val INSTANCE = RetrofitClient()
    }

}
