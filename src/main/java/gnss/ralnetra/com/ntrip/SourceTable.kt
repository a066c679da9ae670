package gnss.ralnetra.com.ntrip

import java.io.BufferedReader
import java.io.IOException
import java.io.StringReader

class SourceTable(source: String) {

    data class Source(val name: String, val identifier: String,
                 val format: String, val latitude: Double, val longitude: Double)

    var sourceList: ArrayList<Source> = ArrayList()

    init {
        val reader = BufferedReader(StringReader(source))
        try {
            // Skip the response header up to the first empty line
            var line: String? = reader.readLine()
            while (line != null && line.isNotEmpty()) line = reader.readLine()

            // The end marker matches in any case; without it, parsing runs to the end of input.
            while (line != null && !line.equals("ENDSOURCETABLE", true)) {
                if (line.startsWith("STR")) {
                    val lineItems = line.split(";")
                    // Only name, identifier and format are required. Latitude and longitude (fields 9
                    // and 10) become 0.0 when absent or non-numeric, as on a five-field line.
                    if (lineItems.size > 3)
                        sourceList.add(
                            Source(
                                lineItems[1], lineItems[2], lineItems[3],
                                lineItems.getOrNull(9)?.toDoubleOrNull() ?: 0.0,
                                lineItems.getOrNull(10)?.toDoubleOrNull() ?: 0.0
                            )
                        )
                }
                line = reader.readLine()
            }
        } catch (e: IOException) {
            // Sources added before a read failure are kept.
            e.printStackTrace()
        }
    }
}
