/*
 * Decodes a device update status as a progress count followed by a state code, and builds the
 * frame that announces a file before it is sent. Both directions use little-endian ints.
 */
package ralnetra.com.irobluetoothconnector.messages.update

import java.nio.ByteBuffer
import java.nio.ByteOrder
import timber.log.Timber

class MsgUpdate(bytes: ByteArray) {
    val soFar: Int
    val updateState: UpdateState

    enum class UpdateState(val value: Int) {
        RECEIVE(0), PENDING(1), READY(2), CHECKSUM_ERROR(-1), STORAGE_ERROR(-2), EXTRACT_ERROR(-3), UNKNOWN(-100);


        companion object {

            /**
             * Linear scan by code; a code not listed, such as 5, yields UNKNOWN.
             */
            fun getValue(i: Int): UpdateState {
                for (e in UpdateState.values()) {
                    if (e.value == i) {
                        return e
                    }
                }
                return UpdateState.UNKNOWN
            }
        }
    }

    init {
        if (bytes.size == 0) {
            Timber.w("Invalid operation command! call with null value.")
            throw IllegalArgumentException("Null stream for radio object!")
        }

        val bf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        soFar = bf.int
        updateState = UpdateState.getValue(bf.int)
    }

    companion object {

        fun createPrepareDeviceToSendFile(size: Long, checksum: String): ByteArray? {
            try {
                // Fixed 69 bytes: the size narrowed to Int, the checksum's UTF-8 bytes, a zero,
                // then zero fill. A checksum over 64 bytes overflows the buffer, and null is
                // returned.
                val arr = ByteArray(69)
                val bf = ByteBuffer.wrap(arr).order(ByteOrder.LITTLE_ENDIAN)
                bf.putInt(size.toInt())
                bf.put(checksum.toByteArray())
                bf.put(0.toByte())//terminator
                return arr
            } catch (e: Exception) {
                return null
            }
        }
    }
}
