// Stand-in for PersianDate: not the real library; a date in the Persian (Jalali) calendar, converted from the Gregorian one.
package saman.zamani.persiandate

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

/**
 * This stub builds the date from a java.time LocalDateTime, which defaults to now, while the
 * public PersianDate class takes a java.util Date or a millisecond Long. Both stub files only read
 * the fields and format them; they offer none of the library's setters or date arithmetic.
 */
class PersianDate(val dateTime: LocalDateTime = LocalDateTime.now()) {
    val shYear: Int
    val shMonth: Int
    val shDay: Int
    val hour: Int get() = dateTime.hour
    val minute: Int get() = dateTime.minute
    val second: Int get() = dateTime.second

    init {
        val date = dateTime.toLocalDate()
        var year = date.year - 621
        var nowruz = nowruz(year)
        if (date < nowruz) nowruz = nowruz(--year)
        val k = ChronoUnit.DAYS.between(nowruz, date).toInt()
        shYear = year
        shMonth = if (k < 186) k / 31 + 1 else (k - 186) / 30 + 7
        shDay = if (k < 186) k % 31 + 1 else (k - 186) % 30 + 1
    }

    companion object {
        private val breaks = intArrayOf(-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178)

        fun nowruz(shYear: Int): LocalDate {
            val gy = shYear + 621
            var leapJ = -14
            var jp = breaks[0]
            var jump = 0
            for (i in 1 until breaks.size) {
                val jm = breaks[i]
                jump = jm - jp
                if (shYear < jm) break
                leapJ += jump / 33 * 8 + jump % 33 / 4
                jp = jm
            }
            val n = shYear - jp
            leapJ += n / 33 * 8 + (n % 33 + 3) / 4
            if (jump % 33 == 4 && jump - n == 4) leapJ++
            val leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150
            return LocalDate.of(gy, 3, 20 + leapJ - leapG)
        }
    }
}
