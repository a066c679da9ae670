/*
 * Describes an NTRIP client connection: server address, credentials and GGA sentence settings,
 * with connection state pushed through onResponse and parsed source tables through
 * onSourceTableResponse.
 */
package gnss.ralnetra.com.ntrip

interface NtripConnection {

    enum class ConnectionType {
        INTERNAL,
        CONTROLLER
    }

    val state: NtripState
    var ip: String
    var port: Int
    var username: String
    var password: String
    var gga: String
    val autoReconnect: Boolean
    val autoReconnectCount: Int
    val connectionType: ConnectionType

    var onResponse: (NtripState) -> Unit
    var onSourceTableResponse: (SourceTable?) -> Unit

    fun setState(status: NtripState)
    fun getSourceTable(): Boolean
    fun disconnect(byUser: Boolean)
    fun sendGGA(gga: String): Boolean
    fun getStream(mountPoint: String)
}
