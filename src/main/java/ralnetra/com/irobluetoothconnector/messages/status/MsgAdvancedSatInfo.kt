/*
 * Decodes and builds the advanced satellite info record: a short correction age followed by
 * fixed-width, NUL-padded text fields of 128, 128, 128 and 16 bytes. The constructor reads a
 * 404-byte buffer in whatever byte order the caller set on it. createSetAdvancedSatInfo writes the
 * same fields little-endian behind a leading 83 and a zero byte, and createGetAdvancedSatInfo
 * gives a one-byte request.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer
import java.nio.ByteOrder
import timber.log.Timber

class MsgAdvancedSatInfo(packet: ByteBuffer) : StatusMsg(83) {

    val correctionAge: Int
    val diffSource: String
    val signals: String
    val atlasTrackedSatelliteFrequency: String
    val currentDiff: String

    init {
        // Any other buffer length is rejected before anything is read.
        if (packet.limit() != PACKET_SIZE) {
            throw IllegalArgumentException("Buffer size not equal to size of this message.")
        }
        packet.get()
        // Read signed, so a stored 0xFFFF becomes -1.
        correctionAge = packet.short.toInt()

        // Each field loop consumes its full width even after the first NUL, so the position lands
        // on the next field. The ended flag keeps bytes after the NUL out of the text, so bytes
        // "ab", NUL, "x" yield "ab". Each byte becomes one char.
        var ended = false
        val stringBuilder = StringBuilder()
        for (i in 0..127) {
            val read = packet.get()
            if (read != 0.toByte() && !ended)
                stringBuilder.append(read.toChar())
            else
                ended = true
        }
        diffSource = stringBuilder.toString()

        ended = false
        val stringBuilder2 = StringBuilder()
        for (i in 0..127) {
            val read = packet.get()
            if (read != 0.toByte() && !ended)
                stringBuilder2.append(read.toChar())
            else
                ended = true
        }
        signals = stringBuilder2.toString()

        ended = false
        val stringBuilder3 = StringBuilder()
        for (i in 0..127) {
            val read = packet.get()
            if (read != 0.toByte() && !ended)
                stringBuilder3.append(read.toChar())
            else
                ended = true
        }
        atlasTrackedSatelliteFrequency = stringBuilder3.toString()

        ended = false
        val stringBuilder4 = StringBuilder()
        for (i in 0..15) {
            val read = packet.get()
            if (read != 0.toByte() && !ended)
                stringBuilder4.append(read.toChar())
            else
                ended = true
        }
        currentDiff = stringBuilder4.toString()

    }


    companion object{
        private val PACKET_SIZE = 404

        /**
         * Longer strings are cut to their field width and shorter ones are zero-padded. Each char
         * keeps only its low 8 bits. The layout totals 2 + 2 + 3 × 128 + 16 = 404 bytes, filling
         * the buffer exactly.
         */
        fun createSetAdvancedSatInfo(correctionAge: Short, diffSource: String, signals: String, atlasTrackedSatelliteFrequency: String, currentDiff: String) :
                ByteArray {
            val payload = ByteBuffer.allocate(404).order(ByteOrder.LITTLE_ENDIAN)
            payload.put(83)
            payload.put(0x00)

            payload.putShort(correctionAge)
            for (i in 0..127) {
                if (i < diffSource.length) {
                    payload.put(diffSource[i].toByte())
                } else {
                    payload.put(0x00)
                }
            }
            for (i in 0..127) {
                if (i < signals.length) {
                    payload.put(signals[i].toByte())
                } else {
                    payload.put(0x00)
                }
            }
            for (i in 0..127) {
                if (i < atlasTrackedSatelliteFrequency.length) {
                    payload.put(atlasTrackedSatelliteFrequency[i].toByte())
                } else {
                    payload.put(0x00)
                }
            }
            for (i in 0..15) {
                if (i < currentDiff.length) {
                    payload.put(currentDiff[i].toByte())
                } else {
                    payload.put(0x00)
                }
            }

            Timber.d("correctionAge = $correctionAge")
            Timber.d("diffSource = $diffSource")
            Timber.d("signals = $signals")
            Timber.d("atlasTrackedSatelliteFrequency = $atlasTrackedSatelliteFrequency")
            Timber.d("currentDiff = $currentDiff")
            // Returns the whole backing array of the allocated buffer.
            return payload.array()
        }

        fun createGetAdvancedSatInfo() : ByteArray{
            // The request is a single zero byte.
            return byteArrayOf(0x00)
        }
    }


}
