/*
 * Decodes a 20-byte record: after a skipped byte and a short, four floats are read in order into
 * pdop, hdop, vdop and tdop.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgDOP(packet: ByteBuffer) : StatusMsg(61) {

    val pdop: Float
    val hdop: Float
    val vdop: Float
    val tdop: Float

    init {
        if (packet.limit() != DOP_SIZE)
            throw IllegalArgumentException("Buffer size not equal to size of this message.")

        packet.get() // skip first byte
        packet.short // skip
        pdop = packet.float
        hdop = packet.float
        vdop = packet.float
        tdop = packet.float
    }

    companion object {
        private val DOP_SIZE: Int = 20
    }

}
