// Stand-in for Fetch2 (fetch2core): not the real library; the HTTP client a Fetch hands its requests to (OkHttp).
package com.tonyodev.fetch2core

interface Downloader {
    enum class FileDownloaderType { SEQUENTIAL, PARALLEL }

    fun execute(request: okhttp3.Request): okhttp3.Response
}
