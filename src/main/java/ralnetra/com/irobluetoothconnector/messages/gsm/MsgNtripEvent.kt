/*
 * Decodes a UTF-8 event string from the NTRIP link into an event type. A reconnect event also
 * gives a delay, and a response error gives an HTTP-style status code with a description. Parsing
 * runs once at construction and fills the three read-only properties. Unrecognised text leaves the
 * type as UNKNOWN and the other fields at their defaults.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm

import timber.log.Timber

class MsgNtripEvent(val data: ByteArray) {

    var reconnectTime: Int = 0
        private set
    var eventType: EventType = EventType.UNKNOWN
        private set
    var connectionError: Pair<Int, String> = Pair(0, "")
        private set

    init {
        parse()
    }

    fun parse() {
        val event = String(data, Charsets.UTF_8)
        Timber.i("NTRIP--GSM-->$event")
        eventType = EventType.getType(event)
        if (eventType == EventType.RECONNECT) {
            try {
                val arr = event.split("-")
                // Takes the third dash-separated part, so "reconnect-in-5" gives 5; a missing or
                // non-numeric part leaves reconnectTime at 0.
                reconnectTime = Integer.parseInt(arr[2])
            } catch (ex: Exception) {
            }
        } else if (eventType == EventType.ERROR_CONNECTION) {
            // The first matching status is used; a response with none of these leaves the pair at
            // (0, "").
            if (event.contains("401 Unauthorized"))
                connectionError = Pair(401, "No or wrong authorization")
            else if (event.contains("404 Not Found"))
                connectionError = Pair(404, "Mountpoint of request not found")
            else if (event.contains("409 Conflict"))
                connectionError = Pair(409, "MountPoint already in use by another NtripServer")
            else if (event.contains("500 Internal Server Error"))
                connectionError = Pair(500, "Some Internal Caster Errors")
            else if (event.contains("501 Not Implemented"))
                connectionError = Pair(501, "Requested function not implemented in NtripCaster")
            else if (event.contains("503 Service Unavailable"))
                connectionError = Pair(503, "NtripCaster overload or bandwidth limitations")
        }
    }

    enum class EventType(val value: String) {
        ERROR_READ("error-read"),
        ERROR_IN_USE("error-inuse"),
        ERROR_SOCKET("error-socket"),
        ERROR_CONNECT("error-connect"),
        ERROR_SEND("error-send"),
        ERROR_CONNECTION("error-res"),
        START_CONNECT("start-connect"),
        RECONNECT("reconnect-in"),
        DISCONNECTED("disconnected"),
        /**
         * Fallback for any text that matches no other entry.
         */
        UNKNOWN("");

        companion object {
            fun getType(result: String): EventType {
                // Exact matches are tried first, while reconnect and response errors match by
                // substring because their text carries extra parts, such as the delay read in
                // parse.
                return when {
                    result == ERROR_READ.value -> ERROR_READ
                    result == ERROR_IN_USE.value -> ERROR_IN_USE
                    result == ERROR_SOCKET.value -> ERROR_SOCKET
                    result == ERROR_CONNECT.value -> ERROR_CONNECT
                    result == ERROR_SEND.value -> ERROR_SEND
                    result == START_CONNECT.value -> START_CONNECT
                    result == DISCONNECTED.value -> DISCONNECTED
                    result.contains(RECONNECT.value) -> RECONNECT
                    result.contains(ERROR_CONNECTION.value) -> ERROR_CONNECTION
                    else -> UNKNOWN
                }
            }
        }
    }
}
