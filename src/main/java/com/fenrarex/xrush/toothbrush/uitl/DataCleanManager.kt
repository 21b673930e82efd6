package com.fenrarex.xrush.toothbrush.uitl

import android.content.Context
import java.util.Locale

/**
 * 缓存大小与清除（内部和外部缓存目录）
 */
object DataCleanManager {
    /**
     * externalCacheDir is null when external storage is unavailable.
     */
    private fun dirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    fun getTotalCacheSize(context: Context): String {
        val size = dirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
        if (size == 0L) return "0KB"
        // Always at least KB, e.g. 512 bytes gives "0.50KB" and 1536 gives "1.50KB". Scaling stops
        // at GB.
        var v = size / 1024.0
        var i = 0
        while (v >= 1024 && i < 2) {
            v /= 1024
            i++
        }
        return String.format(Locale.US, "%.2f%s", v, arrayOf("KB", "MB", "GB")[i])
    }

    /**
     * Deletes the contents but keeps the cache dirs themselves.
     */
    fun clearAllCache(context: Context) = dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
}
