/*
 * Parses SIM status: byte 0 equal to 1 sets a flag, bytes 1 and 2 are numbers and bytes 3 to 63
 * are operator text; payloads under 64 bytes throw.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm

import ralnetra.com.irobluetoothconnector.messages.gsm.models.SimStatus

class MsgSIMStatus(val data: ByteArray) {

    lateinit var status: SimStatus
        private set

    init {
        parse()
    }

    private fun parse() {
        val operatorBytes = ByteArray(61)
        System.arraycopy(data, 3, operatorBytes, 0, operatorBytes.size)
        status = SimStatus(data[0] == 0x01.toByte(), data[1].toDouble(), data[2].toInt(), String(operatorBytes, Charsets.UTF_8))
    }
}
