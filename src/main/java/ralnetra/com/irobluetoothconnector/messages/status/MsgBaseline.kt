/*
 * Decodes a fixed 64-byte baseline record: version, base ID, base position as three doubles, and
 * two 16-byte NUL-terminated texts for the base name and format.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgBaseline(packet: ByteBuffer) : StatusMsg(78) {

    val version: Int
    val baseID: Int
    val latitude: Double
    val longitude: Double
    val height: Double
    val baseName: String
    val format: String

    init {
        if (packet.limit() != BASELINE_SIZE) {
            throw IllegalArgumentException("Buffer size not equal to size of BASELINE message.")
        }
        // The version is read unsigned, so 0xFF gives 255. The base ID stays signed, so 0xFFFF
        // gives -1.
        version = java.lang.Byte.valueOf(packet.get()).toInt() and 0xFF
        baseID = java.lang.Short.valueOf(packet.short).toInt()

        // skip unused fields
        packet.short
        packet.short

        latitude = packet.double
        longitude = packet.double
        height = packet.double

        // One 16-byte scratch array serves both texts. The second get overwrites it only after
        // baseName has been decoded from it as UTF-8.
        val tmp = ByteArray(16)
        packet.get(tmp)
        var len = 0
        for (i in tmp.indices) {
            if (tmp[i] == 0.toByte()) break
            len++
        }
        // no terminator found: empty name
        if (len == tmp.size) len = 0
        baseName = String(tmp, 0, len)

        packet.get(tmp)
        len = 0
        for (i in tmp.indices) {
            if (tmp[i] == 0.toByte()) break
            len++
        }
        // As with the name, a format filling all 16 bytes without a NUL becomes empty.
        if (len == tmp.size) len = 0
        format = String(tmp, 0, len)
    }

    companion object {
        private val BASELINE_SIZE = 64
    }


}
