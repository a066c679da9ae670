/*
 * Decodes a fixed-layout device response: an unsigned command byte, an unsigned sub-command byte,
 * a two-byte length that is skipped, and a little-endian four-byte code to compare with the
 * companion constants.
 */
package ralnetra.com.irobluetoothconnector.messages

import java.nio.ByteBuffer
import java.nio.ByteOrder

import timber.log.Timber

class MsgGeneralResponse(bytes: ByteArray) {

    val commandType: Int
    val subCommandType: Int
    val responseCode: Int

    init {
        // Only an empty array is rejected here; arrays shorter than eight bytes fail later with
        // BufferUnderflowException.
        if (bytes.isEmpty()) {
            Timber.e("Invalid response message! call with null value.")
            throw IllegalArgumentException("Null stream for license object!")
        } else {

            val packet = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

            // Masking with 0xff makes the byte unsigned, so 0xF0 reads as 240 instead of -16.
            this.commandType = packet.get().toInt() and 0xff
            this.subCommandType = packet.get().toInt() and 0xff
            packet.getShort() //packet size
            this.responseCode = packet.int
        }
    }

    companion object {
        /**
         * Zero means success; values 1 to 8 are error codes.
         */
        const val RESPONSE_SUCCESS: Int = 0

        const val RESPONSE_ERR_LEN: Int = 1
        const val RESPONSE_ERR_RATE: Int = 2
        const val RESPONSE_ERR_TYPE: Int = 3
        const val RESPONSE_ERR_STOP: Int = 4
        const val RESPONSE_ERR_INDX: Int = 5
        const val RESPONSE_ERR_DIS: Int = 6
        const val RESPONSE_ERR_TRACK: Int = 7
        const val RESPONSE_ERR_ACT: Int = 8
    }
}
