package net.ralnetra.mapping.corrections

import android.hardware.GeomagneticField
import java.util.Calendar
import java.util.TimeZone

/**
 * Magnetic declination in degrees (east positive) from Android's World Magnetic Model. The year is
 * decimal (2018.5 is mid 2018) and the altitude is in metres.
 */
class TSAGeoMag {
    fun getDeclination(lat: Double, lon: Double, year: Double, altitude: Double): Double {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.clear()
        cal.set(year.toInt(), Calendar.JANUARY, 1)
        val start = cal.timeInMillis
        cal.add(Calendar.YEAR, 1)
        val time = start + ((year - year.toInt()) * (cal.timeInMillis - start)).toLong()
        return GeomagneticField(lat.toFloat(), lon.toFloat(), altitude.toFloat(), time).declination.toDouble()
    }
}
