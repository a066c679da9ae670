/*
 * Holds an NTRIP source table payload decoded as UTF-8 text.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm

class MsgNtripSourceTable(val data: ByteArray) {
    val source: String

    init {
        source = String(data, Charsets.UTF_8)
    }
}
