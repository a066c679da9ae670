/*
 * Reads an epoch number from either a 4-byte or an 8-byte buffer, skipping the leading header
 * bytes. Any other size throws.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgEpoch(packet: ByteBuffer) : StatusMsg(76) {

    var epochNumber: Int = 0
        private set

    init {
        when {
            packet.limit() == 4 -> {
                packet.get() // skip first byte
                epochNumber = java.lang.Short.valueOf(packet.short).toInt() and 0xFFFF
            }
            packet.limit() == EPOCH_SIZE -> {
                packet.get() // skip
                packet.short // skip
                // Only the low 16 bits are kept, as in the 4-byte form, so an int of 70000 yields
                // 4464.
                epochNumber = java.lang.Integer.valueOf(packet.int) and 0xFFFF
            }
            // This branch is reached only when neither size matched, so its condition always holds
            // here.
            packet.limit() != EPOCH_SIZE -> throw IllegalArgumentException("Buffer size not equal to size of this message.")
        }
    }


    companion object {
        private val EPOCH_SIZE: Int = 8
    }


}
