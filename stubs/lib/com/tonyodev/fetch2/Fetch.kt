// Stand-in for Fetch2: not the real library; downloads run on a thread pool through OkHttp and report on the main thread.
package com.tonyodev.fetch2

import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2core.Downloader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import okhttp3.OkHttpClient

/**
 * Downloads are kept only in memory and are lost with the instance, and each run writes the file
 * again from byte zero. Fetch2 keeps downloads in a database and resumes partial files.
 */
class Fetch private constructor(configuration: FetchConfiguration) {
    private val executor = Executors.newFixedThreadPool(maxOf(1, configuration.concurrentLimit))
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<FetchListener>()
    private val downloads = ConcurrentHashMap<Int, Download>()
    private val cancelled: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    private val downloader = configuration.httpDownloader ?: object : Downloader {
        private val client = OkHttpClient()
        override fun execute(request: okhttp3.Request) = client.newCall(request).execute()
    }

    fun addListener(listener: FetchListener): Fetch = apply { listeners.add(listener) }

    fun enqueue(request: Request): Fetch {
        val download = Download(request)
        downloads[request.id] = download
        cancelled.remove(request.id)
        post { it.onAdded(download) }
        post { it.onQueued(download, false) }
        executor.execute { run(download) }
        return this
    }

    private fun run(download: Download) {
        val file = File(download.file)
        try {
            if (download.id in cancelled) return post { it.onCancelled(download) }
            post { it.onStarted(download, emptyList(), 1) }
            val builder = okhttp3.Request.Builder().url(download.url)
            download.request.headers.forEach { (key, value) -> builder.header(key, value) }
            downloader.execute(builder.build()).use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("HTTP ${response.code}: no body")
                download.total = body.contentLength()
                file.parentFile?.mkdirs()
                val start = System.currentTimeMillis()
                var shown = -2
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(8192)
                        while (download.id !in cancelled) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            download.downloaded += n
                            if (download.progress != shown) {
                                shown = download.progress
                                val rate = download.downloaded * 1000 / maxOf(1L, System.currentTimeMillis() - start)
                                val eta = if (download.total > 0 && rate > 0) (download.total - download.downloaded) * 1000 / rate else -1
                                post { it.onProgress(download, eta, rate) }
                            }
                        }
                    }
                }
            }
            if (download.id in cancelled) {
                file.delete()
                post { it.onCancelled(download) }
            } else {
                download.total = download.downloaded
                post { it.onCompleted(download) }
            }
        } catch (e: Exception) {
            // Every failure, whether HTTP or I/O, is reported as Error.REQUEST_NOT_SUCCESSFUL,
            // where Fetch2 gives a more specific error.
            post { it.onError(download, Error.REQUEST_NOT_SUCCESSFUL, e) }
        } finally {
            download.done = true
        }
    }

    private fun post(event: (FetchListener) -> Unit) {
        handler.post { listeners.forEach(event) }
    }

    fun cancel(id: Int): Fetch = apply {
        downloads[id]?.let { if (!it.done) cancelled.add(id) }
    }

    fun delete(id: Int): Fetch = apply {
        downloads.remove(id)?.let { download ->
            if (download.done) File(download.file).delete() else cancelled.add(id)
            post { it.onDeleted(download) }
        }
    }

    fun cancelAll(): Fetch = apply { downloads.keys.forEach { cancel(it) } }

    companion object {
        fun getInstance(fetchConfiguration: FetchConfiguration) = Fetch(fetchConfiguration)
    }
}
