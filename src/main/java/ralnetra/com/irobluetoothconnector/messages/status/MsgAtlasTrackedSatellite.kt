/*
 * Parses the tracked satellite status text into six numeric string fields. The text is
 * comma-separated and read up to the first NUL, and the companion supplies the one-byte request.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.io.IOException
import java.nio.ByteBuffer

class MsgAtlasTrackedSatellite @Throws(IOException::class) constructor(packet: ByteBuffer) : StatusMsg(82) {

    val satFreq: String
    val useFreq: String
    val dataRate: String
    val satLongitude: String
    val satElevation: String
    val satAzimuth: String
    private val info: List<String>

    init {
        // Reads up to 128 bytes and stops at the first NUL. Text with other than six
        // comma-separated fields is rejected.
        val stringBuilder = StringBuilder()
        for (i in 0..127) {
            // With no NUL and fewer than 128 bytes remaining, get throws BufferUnderflowException.
            val read = packet.get()
            if (read == 0.toByte()) break
            stringBuilder.append(read.toChar())
        }
        val msgString = stringBuilder.toString()
        info = msgString.split(',')
        if (info.size != 6)
            throw IllegalArgumentException("Invalid Packet")

        // Only digits and dots are kept, so " -12.5" becomes "12.5". A field with neither becomes
        // empty.
        satFreq = info[0].filter { it.isDigit() || it == '.' }
        useFreq = info[1].filter { it.isDigit() || it == '.' }
        dataRate = info[2].filter { it.isDigit() || it == '.' }
        satLongitude = info[3].filter { it.isDigit() || it == '.' }
        satElevation = info[4].filter { it.isDigit() || it == '.' }
        satAzimuth = info[5].filter { it.isDigit() || it == '.' }
    }


    companion object {
        fun createAtlasTrackedSatelliteInfo() : ByteArray{
            // The request is a single zero byte.
            return byteArrayOf(0x00)
        }
    }

}
