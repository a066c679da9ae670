/*
 * Decodes a 50-byte OEM status packet into three text fields. After one header byte it reads three
 * consecutive 16-byte blocks: serial number, OEM version and core version. Reading starts at the
 * buffer's current position, so the caller must pass the buffer positioned at the header byte.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgOEM(packet: ByteBuffer) : StatusMsg(75) {
    val serialNumber: String
    val oemVersion: String
    val coreVersion: String

    init {
        val bufferSize = packet.limit()
        if (bufferSize != OEM_SIZE)
            throw IllegalArgumentException("Buffer size not equal to size of this message.")

        //skip the header byte
        packet.get()

        val oemSerialNumber = StringBuilder()
        for (i in 0..15) {
            val c = packet.get() // read the next byte
            // Zero bytes are dropped rather than ending the string, so the bytes 'A', 'B', 0, 'C'
            // give "ABC".
            if (c.toInt() != 0) oemSerialNumber.append(c.toChar())
        }
        serialNumber = oemSerialNumber.toString()

        val oemVersion = StringBuilder()
        for (i in 0..15) {
            val c = packet.get() // read the next byte
            if (c.toInt() != 0) oemVersion.append(c.toChar())
        }
        this.oemVersion = oemVersion.toString()

        val coreVersion = StringBuilder()
        for (i in 0..15) {
            val c = packet.get() // read the next byte
            if (c.toInt() != 0) coreVersion.append(c.toChar())
        }
        this.coreVersion = coreVersion.toString()
    }

    companion object {
        private const val OEM_SIZE = 50
    }

}
