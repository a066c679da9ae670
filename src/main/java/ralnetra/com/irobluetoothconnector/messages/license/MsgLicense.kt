/*
 * Parses a license reply and builds the two license request frames. The constructor reads a
 * little-endian payload: an activation byte, an error byte, two skipped bytes, then an int holding
 * the expiry date. The companion builds a one-byte status query and an activation frame carrying a
 * hash key.
 */
package ralnetra.com.irobluetoothconnector.messages.license

import java.nio.ByteBuffer
import java.nio.ByteOrder
import timber.log.Timber

class MsgLicense(bytes: ByteArray) {

    val isActive: Boolean

    val errorCode: Int

    val year: Int
    val month: Int
    val day: Int

    init {
        // An empty array throws, and a payload shorter than eight bytes throws from the ByteBuffer
        // read.
        if (bytes.isNotEmpty()) {
            val bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            // The license counts as active only when the first byte equals ACTIVATION (1).
            isActive = (bb.get().toInt() == ACTIVATION)
            errorCode = bb.get().toInt()
            bb.short
            // The date is a decimal int with digits YYYYMMDD: dividing by 10000 gives the year,
            // the hundreds pair gives the month and the last two digits give the day.
            val date = bb.int
            year = date / 10000
            month = date % 10000 / 100
            day = date % 10000 % 100
            Timber.i("license is $isActive")
            Timber.i("expire date is: $day/$month/$year")
        } else {
            Timber.e("Invalid license command! call with null value.")
            throw IllegalArgumentException("Null stream for license object!")
        }
    }

    companion object {
        const val NO_ERROR = 0
        const val ERROR_INVALID_LEN = 1
        const val ERROR_INVALID_HASH = 2
        const val ERROR_INVALID_INDEX = 3
        const val ERROR_INVALID_DATE = 4

        private const val STAT = 0
        private const val ACTIVATION = 1

        fun createLicenseRequest(): ByteArray {
            return byteArrayOf(STAT.toByte())
        }

        /**
         * The frame is ACTIVATION followed by every hash byte, so it is one byte longer than the
         * key.
         */
        fun createActiveLicenseRequest(hashKey: ByteArray): ByteArray {
            val request = ByteArray(hashKey.size + 1)
            request[0] = ACTIVATION.toByte()
            for (i in hashKey.indices) {
                request[i + 1] = hashKey[i]
            }
            return request
        }
    }


}
