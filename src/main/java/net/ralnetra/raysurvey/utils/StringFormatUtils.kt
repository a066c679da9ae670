package net.ralnetra.raysurvey.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint

@Suppress("MemberVisibilityCanBePrivate")
object StringFormatUtils {

    /**
     * Matches a leading or a trailing run of tabs, no-break spaces and Unicode space characters,
     * so spaces inside the string are kept.
     */
    private const val trimSpaceRegex = "(^[ \\t\\xA0\\u1680\\u180e\\u2000-\\u200a\\u202f\\u205f\\u3000]*)|" +
            "([ \\t\\xA0\\u1680\\u180e\\u2000-\\u200a\\u202f\\u205f\\u3000]*$)"

    fun getDateUS(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)
    }

    fun getCurrentDateUS(): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    }

    val currentDateUS: String @JvmName("currentDateUS") get() = getCurrentDateUS()


    /** returns Double in string format using the given locale (English by default)
     * @param value the number to be formatted
     * @param floatNum the number of floating point required
     * */
    fun getString(locale: Locale? = Locale.ENGLISH, value: Double,
                          floatNum: Int): String {
        // Builds a pattern such as "%.2f". For example, getString(3.14159, 2) gives "3.14".
        // Locale.ENGLISH keeps '.' as the decimal separator.
        val numFormat = "%." + floatNum + "f"
        return String.format(locale, numFormat, value)
    }

    /** returns Float in string format using the given locale (English by default)
     * @param value the number to be formatted
     * @param floatNum the number of floating point required
     * */
    fun getString(locale: Locale? = Locale.ENGLISH, value: Float,
                  floatNum: Int): String {
        val numFormat = "%." + floatNum + "f"
        return String.format(locale, numFormat, value)
    }

    /** returns the formatted Double with pre determined locale. see [getString]
     * @param value the number to be formatted
     * @param floatNum the number of floating point required
     * */
    fun getString(value: Double, floatNum: Int): String {
        return getString(Locale.ENGLISH, value, floatNum)
    }

    /** returns the formatted Float with pre determined locale. see [getString]
     * @param value the number to be formatted
     * @param floatNum the number of floating point required
     * */
    fun getString(value: Float, floatNum: Int): String {
        return getString(Locale.ENGLISH, value, floatNum)
    }

    fun getCurrentDate(locale: Locale?): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(Date()) // Find todays date
    }

    /** returns 0.0f as empty string
     * @param value the number to be formatted
     * @param floatNum the number of floating point required
     * */
    fun zeroAsEmpty(value: Float, floatNum: Int): String {
        // Only an exact zero becomes empty. A small non-zero value such as 0.001 with floatNum 2
        // still prints "0.00".
        return if (value.toDouble() == 0.0)
            ""
        else
            getString(value.toDouble(), floatNum)
    }

    fun zeroAsEmpty(value: Int): String {
        return if (value == 0)
            ""
        else
            value.toString()
    }

    fun emptyAsZero(str: String): Float {
        return if (str.isEmpty())
            0f
        else
            str.toFloatOrZero()
    }

    fun formatLength(length: Double): String {
        val unit: String
        val result: String

        // Branch order matters: values below 0.01 also satisfy "< 1", so the mm test must come
        // first. Examples: 1500 gives "1.50km", 0.005 gives "5.00mm", 0.5 gives "50.00cm", and
        // exactly 1000 stays "1000.00m". Negative lengths fall into the mm branch.
        when {
            length > 1000 -> {
                unit = "km"
                result = getString(length * 0.001, 2)
            }
            length < 0.01 -> {
                unit = "mm"
                result = getString(length * 1000.0, 2)
            }
            length < 1 -> {
                unit = "cm"
                result = getString(length * 100.0, 2)
            }
            else -> {
                unit = "m"
                result = getString(length, 2)
            }
        }
        return "$result$unit"
    }

    fun formatArea(length: Double): String {
        val unit: String
        val result: String

        // Same ordering rule as formatLength. For example, 2.5e6 gives "2.50sqkm" and 0.5 gives
        // "5000.00sqcm".
        when {
            length > 1e6 -> {
                unit = "sqkm"
                result = getString(length * 1e-6, 2)
            }
            length < 1e-5 -> {
                unit = "sqmm"
                result = getString(length * 1e+6, 2)
            }
            length < 1 -> {
                unit = "sqcm"
                result = getString(length * 1.0e4, 2)
            }
            else -> {
                unit = "sqm"
                result = getString(length, 2)
            }
        }
        return "$result$unit"
    }

    /**
     * get dms format default is using latitude first
     * @param point the geopoint that need to be formatted
     * @return the dms formatted latitude and longitude in specific order
     */
    fun formatAsDms(point: GeoPoint): Array<String> {
        var hemisphere: String
        val temp = MapUtils().latLonToDms(point)
        // Splits at the latitude hemisphere letter followed by a space. If "N " is absent, the
        // split is retried on "S ".
        var coor = temp.split("N ").toTypedArray()
        if (coor.size < 2) {
            coor = MapUtils().latLonToDms(point).split("S ").toTypedArray()
                .also { hemisphere = "S" }
        } else
            hemisphere = "N"

        val newDms = mutableListOf<String>()
        newDms.add(coor[0] + hemisphere)
        newDms.add(coor[1])

        // make dms in decent format
        newDms[0] = newDms[0].replaceFirst(" ".toRegex(), "°")
        newDms[0] = newDms[0].replaceFirst(" ".toRegex(), "′")
        if (newDms[0].contains("°") && newDms[0].contains("′")) {
            // Drops the trailing hemisphere letter added above, appends the seconds mark, then
            // restores the letter.
            val a = newDms[0].substring(0, newDms[0].length - 1) + "″"
            newDms[0] = a + hemisphere
        }
        newDms[1] = newDms[1].replaceFirst(" ".toRegex(), "°")
        newDms[1] = newDms[1].replaceFirst(" ".toRegex(), "′")
        if (newDms[1].contains("°") && newDms[1].contains("′")) {
            // Keeps the last character after the seconds mark.
            val a = newDms[1].substring(0, newDms[1].length - 1)
            val b = newDms[1].substring(newDms[1].length - 1)
            newDms[1] = a + "″" + b
        }


        return newDms.toTypedArray()
    }

    /**
     * get date from week number and week seconds
     * @param weekNumber the gps week number
     * @param seconds the gps week seconds
     * @return the date value
     */
    fun getFromGps(weekNumber: Int, seconds: Double): Date {
        // Uses UTC, the time zone of the GPS epoch. Fields are cleared first, so milliseconds are zero.
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.clear()

        c.set(1980, 0, 6, 0, 0, 0) // GPS start: like epoch, but with weeks instead of seconds

        // Each week adds 7 days. Fractional seconds are truncated, so week 1 with 86400.9 s gives
        // 1980-01-14 00:00:00 UTC.
        c.add(Calendar.WEEK_OF_YEAR, weekNumber) // add the weeks

        c.add(Calendar.SECOND, seconds.toInt()) // add seconds

        return c.time
    }

    fun getNavMode(navMode: Int): String {
        // The tens digit picks the measure mode and the units digit picks the fix type. For
        // example, 25 gives "FIXED(Topo)", 14 gives "FLOAT(Tilt)", and codes not listed give "".
        val measureMode = navMode / 10
        return when (navMode) {
            0, 10, 20, 30 -> "NONE" + getMeasureMode(measureMode)
            1, 11, 21, 31 -> "AUT" + getMeasureMode(measureMode)
            2, 3, 12, 13, 22, 23, 32, 33 -> "DIFF" + getMeasureMode(measureMode)
            4, 14, 24, 34 -> "FLOAT" + getMeasureMode(measureMode)
            5, 6, 15, 16, 25, 26, 35, 36 -> "FIXED" + getMeasureMode(measureMode)
            else -> ""
        }
    }

    private fun getMeasureMode(modeNumber: Int): String {
        return when (modeNumber) {
            0 -> ""
            1 -> "(Tilt)"
            2 -> "(Topo)"
            else -> "(Avg)"
        }

    }

    fun trim(str: String?): String {

        // A null input yields an empty string rather than null.
        return if (str == null) {
            ""
        } else {
            str.replace(Regex(trimSpaceRegex), "")
        }
    }
}
