/*
 * Builds fixed 200-byte NTRIP profile packets with the caster address at offset 0, a little-endian
 * port at 16, the mount point at 20 and Base64 of "user:password" at 80. Unused bytes stay zero.
 * The source table request fills only the address and port, and disconnect is a single byte.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset

object MsgNtripProfile {

    fun createProfileRequest(ipAddress: String, portNumber: Int, chosenMount: String, username: String, password: String): ByteArray {
        try {
            val profile = ByteArray(200)
            var index = 0
            val ipAddressArr = ipAddress.toByteArray(Charset.forName("utf8"))
            System.arraycopy(ipAddressArr, 0, profile, index, ipAddressArr.size)
            index = 16
            val port = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(portNumber).array()
            System.arraycopy(port, 0, profile, index, port.size)
            index = 20
            val chosenMountArr = chosenMount.toByteArray(Charset.forName("utf8"))
            System.arraycopy(chosenMountArr, 0, profile, index, chosenMountArr.size)
            index = 80
            val userAndPass = "$username:$password".b64()
            val userAndPassArr = userAndPass.toByteArray(Charset.forName("utf8"))
            System.arraycopy(userAndPassArr, 0, profile, index, userAndPassArr.size)
            return profile
        } catch (ex: Exception) {
            // Any copy that runs past byte 199, such as credentials whose Base64 form is longer
            // than 120 bytes, ends here as an IllegalArgumentException.
            throw IllegalArgumentException("Profile fields do not fit the 200-byte layout", ex)
        }
    }

    fun createSourceTableRequest(ipAddress: String, portNumber: Int): ByteArray {
        try {
            val profile = ByteArray(200)
            var index = 0
            val ipAddressArr = ipAddress.toByteArray(Charset.forName("utf8"))
            System.arraycopy(ipAddressArr, 0, profile, index, ipAddressArr.size)
            index = 16
            val port = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(portNumber).array()
            System.arraycopy(port, 0, profile, index, port.size)
            return profile
        } catch (ex: Exception) {
            // If a copy fails, a zeroed 200-byte packet is returned instead of an exception.
            return ByteArray(200)
        }
    }

    fun createDisconnectRequest(): ByteArray {
        return byteArrayOf(0x00)
    }

    private fun String.b64(): String {
        val data = this.toByteArray(kotlin.text.Charsets.UTF_8)
        // Without the NO_WRAP flag the output is wrapped and ends with a carriage return and line
        // feed, so those bytes are also copied into the packet.
        return Base64.encodeToString(data, Base64.CRLF)
    }
}
