/*
 * Outcomes MsgRadio assigns after parsing a reply; UNKNOWN marks an unrecognised first byte and
 * INVALID a failed check.
 */
package ralnetra.com.irobluetoothconnector.messages.radio

enum class RadioMessageType {
    CONFIG,
    POWER,
    TRANSMIT_STATUS,
    UNKNOWN,
    INVALID
}
