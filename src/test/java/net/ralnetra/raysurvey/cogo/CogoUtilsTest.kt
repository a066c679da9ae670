/*
 * Unit-tests CogoUtils' inverse, two-line intersection and line extension in UTM zone 39N. Inputs
 * are placed by metre offsets from an origin projected from 51.4°E 35.7°N and turned back into
 * WGS84, as the dialogs pass them. Results come back through callbacks, are captured in local
 * variables and are projected back to UTM for comparison.
 */
package net.ralnetra.raysurvey.cogo

import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import kotlin.math.sqrt

/** COGO inverse and line intersection, in UTM 39N, on points given in WGS84 as the dialogs give them. */
class CogoUtilsTest {
    private val utm = 32639
    private val map = MapUtils()
    /**
     * x is longitude and y is latitude here.
     */
    private val origin = map.project(51.4, 35.7, utm)

    /** The WGS84 point [east] and [north] metres from the origin. */
    private fun at(east: Double, north: Double, height: Double = 0.0): GeoPoint =
        map.project(origin.x + east, origin.y + north, utm, UTMZone.WGS84.wkid).apply { this.height = height }

    @Test
    fun inverseGivesDistanceAzimuthAndSlope() {
        var got: List<Double>? = null
        // Worked numbers: 30 m east and 40 m north give 50 m across, azimuth atan2(30, 40) =
        // 36.8699°, rise 5, slope 5/50 as a percentage = 10, and distance √(50² + 5²) = √2525.
        CogoUtils().coordinateInverse(utm, at(0.0, 0.0, 10.0), at(30.0, 40.0, 15.0), { fail("no direction") }) { xy, azimuth, _, dh, slope, distance ->
            got = listOf(xy, azimuth, dh, slope, distance)
        }
        val (xy, azimuth, dh, slope, distance) = got!!
        assertEquals(50.0, xy, 1e-4)
        assertEquals(36.8699, azimuth, 1e-3)
        assertEquals(5.0, dh, 1e-9)
        assertEquals(10.0, slope, 1e-4)
        assertEquals(sqrt(2525.0), distance, 1e-4)
        // The same place twice has no direction.
        var failed = false
        // Two identical points have no direction, so the failure callback runs instead of the
        // result.
        CogoUtils().coordinateInverse(utm, at(0.0, 0.0), at(0.0, 0.0), { failed = true }) { _, _, _, _, _, _ -> }
        assertEquals(true, failed)
    }

    @Test
    fun linesMeetWhereTheyCrossAndParallelLinesAreRefused() {
        var point: GeoPoint? = null
        // The line along y = 0 and the line along x = 50 cross at (50, 0) from the origin.
        CogoUtils().doubleTwoLinesIntersection(utm, at(0.0, 0.0), at(100.0, 0.0), at(50.0, -50.0), at(50.0, 50.0)) { p, _ -> point = p }
        val there = map.project(point!!.x, point!!.y, utm)
        assertEquals(origin.x + 50.0, there.x, 1e-3)
        assertEquals(origin.y, there.y, 1e-3)

        var message: Int? = null
        // The first line picked again: no crossing.
        CogoUtils().doubleTwoLinesIntersection(utm, at(0.0, 0.0), at(100.0, 0.0), at(0.0, 0.0), at(100.0, 0.0)) { p, m -> point = p; message = m }
        assertNull(point)
        assertEquals(R.string.parallel_line, message)
    }

    @Test
    fun aLineDueNorthOrSouthIsExtendedAlongItself() {
        // On the zone's central meridian (51°) both points have the same easting, 500000.
        val south = GeoPoint(51.0, 35.700)
        val north = GeoPoint(51.0, 35.701)
        // Neither point changes easting, and the result must lie 10 m beyond the second point,
        // along the direction from the first point to the second: north for south→north and south
        // for north→south.
        for ((p1, p2, step) in listOf(Triple(south, north, 10.0), Triple(north, south, -10.0))) {
            var point: GeoPoint? = null
            CogoUtils().extend(utm, p1, p2, 10.0, true) { p, _ -> point = p }
            val from = map.project(p2.x, p2.y, utm)
            val to = map.project(point!!.x, point!!.y, utm)
            assertEquals(from.x, to.x, 1e-6)
            assertEquals(from.y + step, to.y, 1e-6)
        }
    }
}
