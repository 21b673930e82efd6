/*
 * Retrofit converter factory that parses every response body with one Gson instance. For
 * XrushRequestResult replies it checks for a failing code before the typed parse.
 */
package com.fenrarex.xrush.toothbrush.exception

import com.fenrarex.xrush.toothbrush.bean.XrushRequestResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Gson解析；XrushRequestResult的code不是200时抛出RequestException(code, msg)
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {
    companion object {
        fun create() = CustomGsonConverterFactory(Gson())
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        // Compares the raw type, so XrushRequestResult<List<X>> also counts as checked.
        val checked = getRawType(type) == XrushRequestResult::class.java
        return Converter<ResponseBody, Any> { body ->
            body.use {
                // The body is read once into a string and reused for both parses; use closes it
                // even when an exception is thrown.
                val json = it.string()
                if (checked) {
                    // 先不按data的类型解析，失败时data常是字符串
                    val result = gson.fromJson(json, XrushRequestResult::class.java)
                    // A code other than ErrorType.SUCCESS throws RequestException before the
                    // adapter can fail on data of another shape. Gson can still leave msg null,
                    // hence the fallback.
                    if (!result.isSuccess()) throw RequestException(result.code, result.msg ?: "")
                }
                adapter.fromJson(json)
            }
        }
    }
}
