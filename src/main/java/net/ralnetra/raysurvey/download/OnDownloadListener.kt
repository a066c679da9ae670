/*
 * Callbacks through which FileDownloader reports a download's start, percentage progress,
 * completion with file path and kind, Fetch error, and cancellation.
 */
package net.ralnetra.raysurvey.download

import com.tonyodev.fetch2.Error

interface OnDownloadListener {
    fun onStart()
    fun onComplete(filePath: String, type: FileDownloader.Type)
    fun onError(error: Error)
    fun onDownloadProgress(progress: Int)
    fun onCancel()
}
