// Stand-in for PRDownloader (com.downloader), not served by Maven Central: downloads with OkHttp on a
// background thread into a temporary file beside dirPath/fileName, renamed to it once complete and deleted on
// cancel; progress, completion and errors are reported on the main Looper.
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

enum class Status { QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN }

object PRDownloader {
    internal val client by lazy { OkHttpClient() }
    internal val requests = ConcurrentHashMap<Int, DownloadRequest>()
    private val ids = AtomicInteger()

    /**
     * The context is ignored and nothing is set up in this stub, whereas PRDownloader's initialize
     * uses it to build its configuration and components before any download.
     */
    fun initialize(context: Context) {}

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    fun getStatus(id: Int): Status = requests[id]?.status ?: Status.UNKNOWN

    fun pause(id: Int) {
        requests[id]?.stop(Status.PAUSED)
    }

    fun resume(id: Int) {
        requests[id]?.takeIf { it.status == Status.PAUSED }?.run()
    }

    fun cancelAll() {
        requests.values.forEach { it.stop(Status.CANCELLED) }
        requests.clear()
    }

    internal fun add(request: DownloadRequest) = ids.incrementAndGet().also { requests[it] = request }
}

class DownloadRequestBuilder internal constructor(
    private val url: String, private val dirPath: String, private val fileName: String
) {
    fun build() = DownloadRequest(url, File(dirPath, fileName))
}

class DownloadRequest internal constructor(private val url: String, private val file: File) {
    private val temp = File(file.path + ".temp")
    private val main = Handler(Looper.getMainLooper())
    private var progressListener: OnProgressListener? = null
    private var listener: OnDownloadListener? = null
    @Volatile
    private var call: Call? = null
    private var id = 0
    private var written = 0L

    @Volatile
    var status = Status.QUEUED
        private set

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    fun start(listener: OnDownloadListener): Int {
        this.listener = listener
        id = PRDownloader.add(this)
        run()
        return id
    }

    internal fun stop(newStatus: Status) {
        if (status == Status.RUNNING || status == Status.QUEUED || status == Status.PAUSED) {
            status = newStatus
            call?.cancel()
            if (newStatus == Status.CANCELLED) temp.delete()
        }
    }

    internal fun run() {
        status = Status.RUNNING
        thread { fetch() }
    }

    private fun fetch() {
        try {
            file.parentFile?.mkdirs()
            val request = Request.Builder().url(url)
            if (written > 0) request.header("Range", "bytes=$written-")
            val c = PRDownloader.client.newCall(request.build())
            call = c
            if (status != Status.RUNNING) return
            c.execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()}")
                if (response.code() != 206) written = 0
                val total = body.contentLength().let { if (it < 0) -1L else it + written }
                FileOutputStream(temp, written > 0).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(8192)
                    var percent = -1L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        written += n
                        val now = if (total > 0) written * 100 / total else written
                        if (now != percent) {
                            percent = now
                            val progress = Progress(written, total)
                            post { progressListener?.onProgress(progress) }
                        }
                    }
                }
            }
            if (!temp.renameTo(file)) throw IOException("cannot rename $temp")
            status = Status.COMPLETED
            post { listener?.onDownloadComplete() }
        } catch (e: Exception) {
            if (status == Status.CANCELLED) temp.delete()
            if (status != Status.RUNNING) return
            status = Status.FAILED
            post { listener?.onError(Error(e)) }
        }
    }

    private fun post(block: () -> Unit) {
        main.post {
            if (status != Status.CANCELLED && status != Status.PAUSED) block()
        }
    }
}
