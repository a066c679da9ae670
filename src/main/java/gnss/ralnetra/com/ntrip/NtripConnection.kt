package gnss.ralnetra.com.ntrip

/**
 * Shared by both ConnectionType variants; state changes arrive through onResponse, parsed source
 * tables through onSourceTableResponse.
 */
interface NtripConnection {

    enum class ConnectionType {
        INTERNAL,
        CONTROLLER
    }

    var state: NtripState
    var ip: String
    var port: Int
    var username: String
    var password: String
    var gga: String
    val autoReconnect: Boolean
    val autoReconnectCount: Int
    val sourceTable: Boolean
    val connectionType: ConnectionType

    var onResponse: (NtripState) -> Unit
    var onSourceTableResponse: (SourceTable) -> Unit

    fun disconnect(byUser: Boolean)
    fun sendGGA(gga: String): Boolean
    fun getStream(mountPoint: String)
}
