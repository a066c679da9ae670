/*
 * Decodes a fixed 56-byte base station record: three doubles for position, an ID and a name,
 * skipping a header byte and unused shorts. Multi-byte values follow the byte order the caller set
 * on the buffer.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgBase(packet: ByteBuffer) : StatusMsg(67) {

    val latitude: Double
    val longitude: Double
    val height: Double
    val baseId: Int
    val baseName: String

    init {
        if (packet.limit() != BASE_SIZE) {
            throw IllegalArgumentException("Buffer size not equal to size of this message.")
        }
        packet.get() // skip first byte

        // skip unused fields
        packet.short
        packet.short
        packet.short

        latitude = packet.double
        longitude = packet.double
        height = packet.double

        val tmp = packet.short
        // Masking reads the ID as unsigned, so a stored -1 becomes 65535.
        baseId = (java.lang.Short.valueOf(tmp).toInt()) and 0xFFFF

        // skip unused fields
        packet.short
        packet.short
        packet.short

        val stringBuilder = StringBuilder()
        // The name occupies bytes 39 to 55: at most 17 bytes, ending early at a NUL or at the
        // buffer's end.
        for (i in 0..16) {
            if (packet.remaining() == 0) break
            val read = packet.get()
            if (read == 0.toByte()) break
            val a: Char = read.toChar()
            stringBuilder.append(a)
        }
        baseName = stringBuilder.toString()
    }


    companion object {
        private val BASE_SIZE = 56
    }


}
