/*
 * Parses a comma-separated text record of at most 58 one-byte characters from a buffer and keeps
 * its sixth and seventh fields as bit error rate and signal strength. It also encodes a one-byte
 * command that turns the stream on or off.
 */
package ralnetra.com.irobluetoothconnector.messages.geo

import java.nio.ByteBuffer

class MsgGeoStream(packet: ByteBuffer) {
    private val stream: List<String>
    val bitErrorRate: String
    val signalStrength: String

    init {
        val stringBuilder = StringBuilder()
        // Read up to 58 characters; the string ends at the first '\0'.
        val maxChar = 58
        for (i in 0 until maxChar) {
            // Each read moves the buffer position forward, so the buffer must hold every byte read
            // before the zero or the 58-byte limit.
            val c = packet.get()
            if (c.toInt().toChar() == 0.toChar())
                break
            stringBuilder.append(c.toInt().toChar())
        }

        stream = stringBuilder.toString().split(',')

        // Records with 7 to 13 fields are accepted; fewer would make index 6 fail.
        if (stream.size >= 14 || stream.size < 7)
            throw IllegalArgumentException("Invalid Packet")

        bitErrorRate = stream[5]
        signalStrength = stream[6]
    }

    companion object {
        fun createGeoStreamState(isStreamOn: Boolean): ByteArray {
            return byteArrayOf((if (isStreamOn) 1 else 0).toByte())
        }
    }
}
