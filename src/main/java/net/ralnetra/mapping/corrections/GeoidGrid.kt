/*
 * Reads a regular geoid-height grid stored in SQLite and bilinearly interpolates values from it.
 * The constructor loads spacing and bounds from the first grid_meta row and derives the node
 * counts. at() finds the cell around a coordinate and fetches its four corners through fromDb,
 * which maps grid indices to a rowid in grid_values. Each lookup runs its own query against the
 * shared database.
 */
package net.ralnetra.mapping.corrections

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseCorruptException
import kotlin.math.roundToInt

class GeoidGrid(val db: SQLiteDatabase) {
    val spacing: Double
    val minLat: Double
    val maxLat: Double
    val minLon: Double
    val maxLon: Double
    val latCount: Int
    val lonCount: Int

    init {
        val metaSpacing: Double
        val metaMinLat: Double
        val metaMaxLat: Double
        val metaMinLon: Double
        val metaMaxLon: Double
        db.query("grid_meta", null, null, null, null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                metaSpacing = cursor.getDouble(cursor.getColumnIndex("spacing"))
                metaMinLat = cursor.getDouble(cursor.getColumnIndex("min_lat"))
                metaMaxLat = cursor.getDouble(cursor.getColumnIndex("max_lat"))
                metaMinLon = cursor.getDouble(cursor.getColumnIndex("min_lon"))
                metaMaxLon = cursor.getDouble(cursor.getColumnIndex("max_lon"))
            } else {
                // An empty grid_meta table is reported as a corrupt database, so construction
                // fails.
                throw SQLiteDatabaseCorruptException()
            }
        }
        spacing = metaSpacing
        minLat = metaMinLat
        maxLat = metaMaxLat
        minLon = metaMinLon
        maxLon = metaMaxLon
        // Bounds are inclusive nodes. For example, a span of -90 to 90 at spacing 0.25 gives 720 +
        // 1 = 721 rows.
        latCount = ((maxLat - minLat) / spacing).roundToInt() + 1
        lonCount = ((maxLon - minLon) / spacing).roundToInt() + 1
    }

    //returns the GEOID value for the given coordinates, bilinearly interpolated from the grid
    fun at(lat: Double, lon: Double): Double {
        if (lat < minLat || lat > maxLat || lon < minLon || lon > maxLon) {
            throw IllegalArgumentException("latitude or longitude out of grid range")
        }
        // Rows are numbered downward from maxLat, so the cell's southern row index is latCount - 1
        // - k, where k is the cell counted from minLat. For example, with minLat 0, spacing 1 and
        // latCount 11, latitude 3.4 gives k = 3 and iTop = 7. Row 7 lies at latitude 3 (bottom),
        // and iBottom = 6 lies at latitude 4 (top).
        val iTop = latCount - ((lat - minLat) / spacing).toInt().coerceAtMost(latCount - 2).coerceAtLeast(0) - 1
        val iBottom = iTop - 1
        val jl = ((lon - minLon) / spacing).toInt().coerceAtMost(lonCount - 2).coerceAtLeast(0)
        val jr = jl + 1

        val top = maxLat - iBottom * spacing
        val left = jl * spacing + minLon
        val right = jr * spacing + minLon
        val bottom = maxLat - iTop * spacing

        // On the north or east edge the last cell is used, so only a grid with a single row or
        // column has no neighbor, and one node value is returned uninterpolated.
        if (iBottom < 0 || jr == lonCount) return fromDb(iTop, jl)

        val ulValue: Double = fromDb(iTop, jl)
        val blValue: Double = fromDb(iBottom, jl)
        val urValue: Double = fromDb(iTop, jr)
        val brValue: Double = fromDb(iBottom, jr)

        val weightLeft = (right - lon) / (right - left)
        val weightRight = (lon - left) / (right - left)
        val topInterpolated = weightLeft * ulValue + weightRight * urValue
        val bottomInterpolated = weightLeft * blValue + weightRight * brValue

        // weightTop applies to the iTop row, which lies at bottom. In the example above it is (4 -
        // 3.4) / 1 = 0.6, so the nearer southern row gets the larger share.
        val weightTop = (top - lat) / (top - bottom)
        val weightBottom = (lat - bottom) / (top - bottom)
        return weightTop * topInterpolated + weightBottom * bottomInterpolated
    }

    //returns the stored GEOID value at the given grid indices
    private fun fromDb(latIndex: Int, lonIndex: Int): Double {
        // Values are stored row-major with latCount rows of lonCount nodes each. The 1 is added
        // because SQLite rowids here start at 1, so node (0, 0) is rowid 1.
        val row = 1 + latIndex * lonCount + lonIndex
        db.query("grid_values", null, "rowid=?", arrayOf(row.toString()),
            null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getDouble(cursor.getColumnIndex("value"))
            } else {
                // A missing rowid means the stored values are fewer than the metadata counts
                // imply.
                throw SQLiteDatabaseCorruptException()
            }
        }
    }
}
