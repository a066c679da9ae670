// Stand-in for Fetch2: not the real library; a download request (url to file).
package com.tonyodev.fetch2

class Request(val url: String, val file: String) {
    val id: Int = (url.hashCode() * 31) + file.hashCode()
    /**
     * Fetch here reads neither priority nor networkType, while Fetch2 orders and holds downloads
     * by them.
     */
    var priority: Priority = Priority.NORMAL
    var networkType: NetworkType = NetworkType.ALL
    val headers: MutableMap<String, String> = mutableMapOf()

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }
}

enum class Priority { LOW, NORMAL, HIGH }

enum class NetworkType { ALL, WIFI_ONLY }

enum class Error { UNKNOWN, REQUEST_NOT_SUCCESSFUL, COMPLETED_NOT_ADDED_SUCCESSFULLY }

class Download internal constructor(val request: Request) {
    val id: Int get() = request.id
    val url: String get() = request.url
    val file: String get() = request.file
    var downloaded: Long = 0
        internal set
    var total: Long = -1
        internal set
    internal var done = false
    val progress: Int
        get() = if (total > 0) (downloaded * 100 / total).toInt() else -1
}
