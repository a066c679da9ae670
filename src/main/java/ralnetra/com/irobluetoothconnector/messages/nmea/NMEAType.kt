/*
 * Lists the sentence kinds MsgNMEA tells apart, with Unknown for anything else.
 */
package ralnetra.com.irobluetoothconnector.messages.nmea

enum class NMEAType {
    GGA, GSK, ZDA, Unknown
}
