// Stand-in for PersianDate: not the real library; formats a PersianDate by a pattern of PHP-style letters (Y y m n d j H i s).
package saman.zamani.persiandate

class PersianDateFormat(private val pattern: String) {
    fun format(date: PersianDate): String = buildString {
        for (c in pattern) {
            append(
                when (c) {
                    'Y' -> date.shYear.toString()
                    'y' -> (date.shYear % 100).toString().padStart(2, '0')
                    'm' -> date.shMonth.toString().padStart(2, '0')
                    'n' -> date.shMonth.toString()
                    'd' -> date.shDay.toString().padStart(2, '0')
                    'j' -> date.shDay.toString()
                    'H' -> date.hour.toString().padStart(2, '0')
                    'i' -> date.minute.toString().padStart(2, '0')
                    's' -> date.second.toString().padStart(2, '0')
                    else -> c.toString()
                }
            )
        }
    }
}
