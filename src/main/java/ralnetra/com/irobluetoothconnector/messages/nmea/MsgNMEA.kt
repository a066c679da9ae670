/*
 * Keeps one received NMEA sentence as text and sorts it into an NMEAType by the three characters
 * that start at index 3. create() hands back the same object only when that sort found a known
 * type.
 */
package ralnetra.com.irobluetoothconnector.messages.nmea

class MsgNMEA {

    var nmeaType: NMEAType = NMEAType.Unknown

    val nmea: String

    constructor(bytes: ByteArray) {
        nmea = String(bytes)
        // Compares characters 3 to 5, so "$GPGGA,..." gives GGA; input shorter than that gives
        // Unknown.
        nmeaType = if (nmea.startsWith("GGA", 3))
            NMEAType.GGA
        else if (nmea.startsWith("GSK", 3))
            NMEAType.GSK
        else if (nmea.startsWith("ZDA", 3))
            NMEAType.ZDA
        else NMEAType.Unknown
    }

    fun create(): MsgNMEA? {
        if (nmeaType != NMEAType.Unknown) {
            return this
        }
        return null
    }

    override fun toString(): String {
        return "type:$nmeaType $nmea"
    }
}
