// Stand-in for Fetch2: not the real library; how many downloads run at once and the HTTP downloader.
package com.tonyodev.fetch2

import android.content.Context
import com.tonyodev.fetch2core.Downloader

class FetchConfiguration private constructor(
    val appContext: Context,
    val concurrentLimit: Int,
    val httpDownloader: Downloader?
) {
    class Builder(context: Context) {
        private val appContext = context.applicationContext ?: context
        private var concurrentLimit = 1
        private var httpDownloader: Downloader? = null

        fun setDownloadConcurrentLimit(limit: Int) = apply { concurrentLimit = limit }

        fun setHttpDownloader(downloader: Downloader) = apply { httpDownloader = downloader }

        fun build() = FetchConfiguration(appContext, concurrentLimit, httpDownloader)
    }
}
