/*
 * Reads a little-endian 32-bit RTCM message count from the first four bytes of a payload; shorter
 * payloads throw during construction.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm

import java.nio.ByteBuffer
import java.nio.ByteOrder

class MsgNtripData(val data: ByteArray) {

    var totalNumberOfRTCM : Long = 0
        private set

    init {
        parse()
    }

    fun parse() {
        val buffer = ByteBuffer.wrap(data)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        totalNumberOfRTCM = buffer.int.toLong()

    }
}
