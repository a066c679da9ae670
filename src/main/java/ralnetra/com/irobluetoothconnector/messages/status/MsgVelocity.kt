/*
 * Decodes a 16-byte status packet into speed, heading and vertical velocity: three floats read
 * after a header byte and a skipped short.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgVelocity(packet: ByteBuffer) : StatusMsg(65) {
    val speed : Float
    val heading : Float
    val verticalVelocity : Float

    init{
        val bufferSize = packet.limit()
        if (bufferSize != VEL_SIZE)
            throw IllegalArgumentException("Buffer size not equal to size of this message.")

        //skip the header fields
        packet.get()
        packet.short
        // The floats start at offset 3 and cover bytes 3 to 14.
        speed = packet.float
        heading = packet.float
        verticalVelocity = packet.float
    }

    companion object {
        private const val VEL_SIZE = 16
    }
}
