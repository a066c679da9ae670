/*
 * Supplies the single-byte command that toggles GSM power.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm

object MsgGSMPower {
    fun createPowerToggleRequest(): ByteArray {
        return byteArrayOf(0x00)
    }
}
