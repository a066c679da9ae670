/*
 * Decodes a 32-byte position status packet into latitude, longitude and height. These are three
 * consecutive doubles read after a header byte and three skipped shorts.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgPosition(packet: ByteBuffer) : StatusMsg(64) {
    val latitude : Double
    val longitude : Double
    val height : Double
    init{
        val bufferSize = packet.limit()
        if (bufferSize != POS_SIZE)
            throw IllegalArgumentException("Buffer size not equal to size of this message.")
        //skip the header byte
        packet.get()

        // skip three unused 16-bit fields
        packet.short
        packet.short
        packet.short
        // The doubles begin at offset 7 of the packet, after 1 header byte plus 6 bytes of shorts.
        latitude = packet.double
        longitude = packet.double
        height = packet.double
    }

    companion object {
        private const val POS_SIZE = 32
    }
}
