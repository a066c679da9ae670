/*
 * Models the states an NTRIP connection passes through: Connecting, Connected with each received
 * chunk, Established, Disconnected noting whether the user asked, and Error with a code and text.
 */
package gnss.ralnetra.com.ntrip

import android.os.SystemClock

sealed class NtripState {
    object Connecting : NtripState()

    data class Connected(val stream: ByteArray, val totalDataSize: Long, val time: Long = SystemClock.elapsedRealtime()) :
        NtripState() {
        // Only the received bytes take part in equality
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Connected

            if (!stream.contentEquals(other.stream)) return false

            return true
        }

        /**
         * Hashes only the stream contents to match equals, so chunks with identical bytes hash
         * alike whatever their time or totalDataSize.
         */
        override fun hashCode(): Int {
            return stream.contentHashCode()
        }
    }

    object Established : NtripState()
    data class Disconnected(val byUser: Boolean) : NtripState()
    data class Error(val errCode: Int, val errStr: String) : NtripState()
}
