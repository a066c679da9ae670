/*
 * Rebuilds a 15-field NMEA sentence with the position and height of currentData and the current
 * UTC time, keeps the other fields and adds a new checksum. currentData must be set first, or
 * updateNMEA returns null.
 */
package net.ralnetra.raysurvey.utils

import java.util.Locale
import kotlin.math.abs

import net.ralnetra.raysurvey.storage.database.models.ModelPoint

import org.joda.time.DateTime
import org.joda.time.DateTimeFieldType
import org.joda.time.DateTimeZone

object NMEAGenerator {

    var currentData: ModelPoint? = null

    /**
     * Writes whole degrees, then whole minutes, then eight digits of fractional minutes taken
     * after the dot of %.8f. The sign is dropped, and the caller supplies it as N or S. Example:
     * 35.5 gives 35 degrees, 30 minutes and fraction 0, so the result is 3530.00000000.
     */
    private fun toNmeaLatitudeFormat(latitude: Double): String {
        var latitude = abs(latitude)
        var top = abs(latitude) % 1 * 60
        var right= abs(top) % 1
        return String.format(
            Locale.ENGLISH,
            "%02d",
            abs(latitude).toInt()
        ) + String.format(Locale.ENGLISH, "%02d", top.toInt()) +"."+ String.format(
            Locale.ENGLISH,
            "%.8f",
            right
        ).substring(String.format(Locale.ENGLISH, "%.8f", right).indexOf(".") + 1,
            String.format(Locale.ENGLISH, "%.8f", right).length)
    }

    /**
     * Works the same as the latitude form but uses three-digit degrees; for example, 51.25 gives
     * 05115.00000000.
     */
    private fun toNmeaLongitudeFormat(longitude: Double): String {
        var longitude = abs(longitude)
        var top = abs(longitude) % 1 * 60
        var right= abs(top) % 1
        return String.format(
            Locale.ENGLISH,
            "%03d",
            abs(longitude).toInt()
        ) + String.format(Locale.ENGLISH, "%02d", top.toInt()) +"."+ String.format(
            Locale.ENGLISH,
            "%.8f",
            right
        ).substring(String.format(Locale.ENGLISH, "%.8f", right).indexOf(".") + 1,
            String.format(Locale.ENGLISH, "%.8f", right).length)
    }

    // XOR of all bytes after the leading '$'
    private fun calculateChecksum(data: String): String {
        val bytes = data.toByteArray()
        var checksum: Byte = bytes[1]
        for (i in 2 until data.length) {
            checksum = (checksum.toInt() xor bytes[i].toInt()).toByte()
        }
        // The %02X pattern followed by trim yields two uppercase hex digits.
        return String.format(Locale.ENGLISH, "%02X ", checksum).trim { it <= ' ' }
    }

    fun updateNMEA(NMEA: String): String? {
        if (currentData == null){
            return null
        }
        val NMEALine = NMEA.split(',')
        if (NMEALine.size == 15){
            val lat = currentData?.lat ?: 0.0
            val lon = currentData?.lon ?: 0.0

            val strLat = currentData?.let { toNmeaLatitudeFormat(it.lat) } ?: "0.0"
            // A value of exactly zero counts as S or W.
            val nsIndicator = if (lat>0) "N" else "S"
            val strLon = currentData?.let { toNmeaLongitudeFormat(it.lon) } ?: "0.0"
            val ewIndicator = if (lon>0) "E" else "W"

            val strAlt = currentData?.height?.toFloat()?.toString() ?:"0.0"

            // Takes the last field without its old *checksum, so only the new checksum is
            // appended.
            val checksum = NMEALine[14].split('*')[0]

            // The time comes from the device clock, not from the incoming sentence, and the
            // hundredths are fixed at .00.
            val dateTime = (DateTime()).toDateTime(DateTimeZone.UTC)
            val sHour = dateTime.get(DateTimeFieldType.hourOfDay()).toString().padStart(2,'0')
            val sMinute = dateTime.get(DateTimeFieldType.minuteOfHour()).toString().padStart(2,'0')
            val sSecond = dateTime.get(DateTimeFieldType.secondOfMinute()).toString().padStart(2,'0')

            // Fields 6 to 8 and 13 are copied from the input, and the field after the first M is
            // always 0.0.
            var result = "${NMEALine[0]},$sHour$sMinute$sSecond.00,$strLat,$nsIndicator," +
                    "$strLon,$ewIndicator,${NMEALine[6]},${NMEALine[7]},${NMEALine[8]}," +
                    "$strAlt,M,${0.0},M,${NMEALine[13]},$checksum"

            // NMEALine[0] keeps the leading character, which calculateChecksum skips, and the
            // sentence ends with CRLF.
            result = "$result*${calculateChecksum(result)}\r\n"

            return result
        }
        else{
            return null
        }
    }

}
