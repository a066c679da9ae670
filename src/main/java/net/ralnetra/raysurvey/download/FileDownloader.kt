/*
 * Downloads update and license files from the cloud through the shared Fetch and checks each
 * finished file against an expected SHA-256 checksum before handing it on. startDownloading
 * records the download kind and checksum, builds an authorized request and enqueues it. A Fetch
 * listener registered once at construction then drives isDownloading, type and the
 * OnDownloadListener callbacks as Fetch reports start, progress, errors, cancellation and
 * completion. Only one checksum, type and request are held at a time, so a second startDownloading
 * replaces what the first download's completion is checked against.
 */
package net.ralnetra.raysurvey.download

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import java.io.File
import javax.inject.Singleton
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.security.CoreSecurity
import net.ralnetra.raysurvey.utils.FileChecksumGenerator
import timber.log.Timber

@Singleton
class FileDownloader(private val fetch: Fetch, private val coreSecurity: CoreSecurity) {

    /**
     * Set to true when Fetch reports a start, and back to false after an error, a completion or a
     * cancellation; a deletion alone does not clear it.
     */
    var isDownloading = false
    /**
     * Unset until the first startDownloading, which is why cancelDownload checks isInitialized
     * before using it.
     */
    private lateinit var request: Request
    /**
     * Only one listener is held: setting a new one replaces the old, and while it is null the
     * callbacks report nothing.
     */
    private var onDownloadListener: OnDownloadListener? = null
    /**
     * Expected SHA-256 of the current download, compared as an exact string with the computed
     * checksum in onCompleted.
     */
    private var fileCheckSum: String = ""
    var type: Type = Type.UNKNOWN

    init {
        // The listener receives events for every download in the shared Fetch, not only the ones
        // enqueued here, because no callback filters by request id.
        initFetchListeners()
    }

    fun setOnDownloadListener(onDownloadListener: OnDownloadListener){
        this.onDownloadListener = onDownloadListener
    }

    fun unregisterDownloadListener(){
        this.onDownloadListener = null
    }

    fun startDownloading(type: Type, url: String, checkSum: String){
        this.type = type
        fileCheckSum = checkSum
        // The name keeps its leading slash: /files/fw.bin gives /fw.bin and a target of
        // UPDATE_PATH + /fw.bin. The url must contain a slash, since lastIndexOf otherwise returns
        // -1 and substring throws.
        val fileName = url.substring(url.lastIndexOf("/"), url.length)
        // The url is relative and is appended to the cloud base URL; the bearer token added below
        // comes from the same CoreSecurity.
        request = Request(coreSecurity.getCloudBaseUrl() + url, FileUtil.UPDATE_PATH + fileName)
        request.priority = Priority.HIGH
        request.networkType = NetworkType.ALL
        request.addHeader("Authorization", "Bearer " + coreSecurity.getCloudKey())
        fetch.enqueue(request)
    }

    private fun initFetchListeners(){
        fetch.addListener(object : FetchListener{

            override fun onWaitingNetwork(download: Download) {
                Timber.d("Download onWaitingNetwork")
            }

            override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
                onDownloadListener?.onStart()
                isDownloading = true
            }

            override fun onResumed(download: Download) {
                Timber.d("Download onResumed")
            }

            override fun onRemoved(download: Download) {
                Timber.d("Download onRemoved")
            }

            override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
                Timber.d("Download onQueued")
            }

            override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
                onDownloadListener?.onDownloadProgress(download.progress)
            }

            override fun onPaused(download: Download) { }

            override fun onError(download: Download, error: Error, throwable: Throwable?) {
                onDownloadListener?.onError(error)
                isDownloading = false
                type = Type.UNKNOWN
            }

            override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
                Timber.d("Download BlockUpdated")
            }

            override fun onDeleted(download: Download) {
                type = Type.UNKNOWN
            }

            override fun onCompleted(download: Download) {
                val file = File(download.file)
                // On a match, the file path is delivered along with the type captured at
                // startDownloading. On a mismatch, the error is reported as
                // COMPLETED_NOT_ADDED_SUCCESSFULLY and the downloaded file is deleted.
                if (FileChecksumGenerator.getSHA256Checksum(file) == fileCheckSum){
                    onDownloadListener?.onComplete(download.file, this@FileDownloader.type)
                } else {
                    onDownloadListener?.onError(Error.COMPLETED_NOT_ADDED_SUCCESSFULLY)
                    file.delete()
                }
                // type is reset only after the callback, because onComplete reads it before it is
                // cleared.
                isDownloading = false
                type = Type.UNKNOWN
            }

            override fun onCancelled(download: Download) {
                onDownloadListener?.onCancel()
                isDownloading = false
                type = Type.UNKNOWN
            }

            override fun onAdded(download: Download) {
                Timber.d("Download added")
            }
        })
    }

    fun cancelDownload() {
        // type is cleared immediately rather than waiting for onCancelled.
        type = Type.UNKNOWN
        fetch.apply {
            // This guards the lateinit request. cancel and delete stop the tracked download and
            // remove its record and file from Fetch, and cancelAll then stops any other downloads
            // still in the shared Fetch.
            if (this@FileDownloader::request.isInitialized) {
                cancel(request.id)
                delete(request.id)
            }
            cancelAll()
        }
    }

    /**
     * UNKNOWN means no download is in progress; every terminal callback and cancelDownload reset
     * type to it.
     */
    enum class Type {
        DEVICE_UPDATE, OEM_LICENSE, DEVICE_LICENSE, UNKNOWN
    }
}
