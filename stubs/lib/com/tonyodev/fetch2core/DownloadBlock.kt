// Stand-in for Fetch2 (fetch2core): not the real library; a Fetch stand-in downloads in one block.
package com.tonyodev.fetch2core

interface DownloadBlock {
    val downloadedBytes: Long
}
