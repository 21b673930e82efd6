package com.fenrarex.xrush.toothbrush.uitl

import androidx.lifecycle.LifecycleOwner
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

/**
 * LiveEventBus的简写，key与LiveEventBus.get(key)相通
 */
object Bus {
    /**
     * Typed observable. with() leaves the type to the caller.
     */
    operator fun <T> get(key: String, type: Class<T>): Observable<T> = LiveEventBus.get(key, type)

    fun <T> with(key: String): Observable<T> = LiveEventBus.get(key)

    fun <T> receiver(key: String): Observable<T> = with(key)

    /**
     * receiver and sendData are aliases of with and post.
     */
    fun post(key: String, value: Any) = with<Any>(key).post(value)

    fun sendData(key: String, value: Any) = post(key, value)

    fun <T> observe(owner: LifecycleOwner, key: String, block: (T) -> Unit) =
        with<T>(key).observe(owner) { block(it) }
}
