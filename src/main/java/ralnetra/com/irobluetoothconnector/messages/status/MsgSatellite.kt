/*
 * Decodes a satellite-list status packet whose first byte gives the record count. Each record
 * becomes one Satellite in satelliteArray, and the counters tally records by system code. No
 * total-size check is made, so the buffer must hold every record, or a read throws.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.io.Serializable
import java.nio.ByteBuffer

class MsgSatellite(packet: ByteBuffer) : StatusMsg(59) {
    val satelliteArray = ArrayList<Satellite>()
    var bdsCount = 0
    var qzssCount = 0
    var galCount = 0
    var gloCount = 0
    var sbasCount = 0
    var gpsCount = 0

    init {
        val numSats = packet.get()
        // Each record takes 20 bytes: a skipped byte, system, PRN, a skipped byte, elevation and
        // azimuth as unsigned shorts, then three floats.
        for (i in 0 until numSats) {
            packet.get()
            val system = packet.get().toInt() and 0xff
            // A system code outside 0 to 5 bumps no counter, but the satellite is still added to
            // the list.
            when (system) {
                satellite_sys_GPS -> gpsCount++
                satellite_sys_BEIDOU -> bdsCount++
                satellite_sys_GLONASS -> gloCount++
                satellite_sys_QZSS -> qzssCount++
                satellite_sys_SBAS -> sbasCount++
                satellite_sys_GALILEO -> galCount++
            }
            val prn = packet.get().toInt() and 0xff
            packet.get()
            val elevation = packet.short.toInt() and 0xffff
            val azimuth = packet.short.toInt() and 0xffff
            val snr1 = packet.float
            val snr2 = packet.float
            val snr3 = packet.float

            satelliteArray.add(Satellite(system, prn, elevation, azimuth, snr1, snr2, snr3))
        }
    }


    class Satellite(
            val system: Int
            , val prn: Int
            , val elevation: Int
            , val azimuth: Int
            , val snr1: Float
            , val snr2: Float
            , val snr3: Float
    ) : Serializable {
        val satelliteName: String
            get() {
                // These codes match the satellite_sys_ constants in the companion, so a system of
                // 3 is named "GALILEO".
                return when (system) {
                    0 -> "GPS"
                    1 -> "SBAS"
                    2 -> "GLONASS"
                    3 -> "GALILEO"
                    4 -> "QZSS"
                    5 -> "BEIDOU"
                    else -> "Unknown"
                }
            }
    }

    companion object {
        private const val SAT_SIZE = 20
        const val satellite_sys_GPS = 0
        const val satellite_sys_SBAS = 1
        const val satellite_sys_GLONASS = 2
        const val satellite_sys_GALILEO = 3
        const val satellite_sys_QZSS = 4
        const val satellite_sys_BEIDOU = 5
    }
}
