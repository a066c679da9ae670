/*
 * Plugs an OkHttpClient into the Fetch library as its Downloader. The client is built from the
 * socket factory and trust managers returned by UnsafeOkHttpsClient. execute runs each request
 * synchronously on the calling thread.
 */
package net.ralnetra.raysurvey.download

import com.tonyodev.fetch2core.Downloader
import javax.net.ssl.X509TrustManager
import net.ralnetra.raysurvey.api.UnsafeOkHttpsClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class UnsafeHttpsDownloader(val fileDownloaderType: Downloader.FileDownloaderType) : Downloader {

    /**
     * Only the first trust manager is used, cast to X509TrustManager. An empty array or a
     * different type there throws while this object is being constructed.
     */
    private val client: OkHttpClient = UnsafeOkHttpsClient().let {
        val trustManagers = it.defaultTrustManagers()
        OkHttpClient.Builder()
            .sslSocketFactory(it.sslSocketFactory(trustManagers), trustManagers[0] as X509TrustManager)
            .build()
    }

    override fun execute(request: Request): Response = client.newCall(request).execute()
}
