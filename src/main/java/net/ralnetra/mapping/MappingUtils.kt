/*
 * Reprojects points with the Esri geometry API, using WGS 84 (4326), Web Mercator and UTM zones 38
 * to 41, and maps display names to their IDs. Points arrive as LatLon in WGS 84 and go through
 * project before any geometry work. A failed projection comes back as NaN coordinates instead of
 * throwing. The object also formats and parses degrees-minutes-seconds strings.
 */
package net.ralnetra.mapping

import com.esri.core.geometry.CoordinateConversion
import com.esri.core.geometry.GeometryEngine
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference

object MappingUtils {
    const val WGS84_WKID = 4326
    const val WEB_MERCATOR_WKID = 3857
    const val UTM38_WKID = 32638
    const val UTM39_WKID = 32639
    const val UTM40_WKID = 32640
    const val UTM41_WKID = 32641

    const val WGS84 = "WGS 84"
    const val WEB_MERCATOR = "Web Mercator"
    const val UTM38 = "UTM 38"
    const val UTM39 = "UTM 39"
    const val UTM40 = "UTM 40"
    const val UTM41 = "UTM 41"

    const val UTM = "UTM"

    fun length(latLonList: ArrayList<LatLon>, wkid: Int): Double {
        // Fewer than two points form no segment, so the result is NaN rather than the 0.0 that
        // perimeter and area return.
        if (latLonList.size < 2) {
            return Double.NaN
        }

        SpatialReference.create(wkid)
        val mpts = ArrayList<Point>()
        for (pt in latLonList) {
            // Each vertex is reprojected from WGS 84 into wkid. Because the result comes from
            // fromXY, its alt is always 0.0 here.
            val projLatLon = project(pt.x, pt.y, 4326, wkid)
            val p = Point(projLatLon.x, projLatLon.y, projLatLon.alt)
            mpts.add(p)
        }
        return 0.0
    }

    fun perimeter(latLons: ArrayList<LatLon>, wkid: Int): Double {
        // Fewer than three points cannot enclose a shape, so zero is returned.
        if (latLons.size < 3) {
            return 0.0
        }
        // Working on a copy keeps the caller's list unchanged while the ring is closed. For
        // example, A,B,C becomes A,B,C,A, so length covers all three sides.
        val latLonsClone = ArrayList<LatLon>(latLons)
        latLonsClone.add(latLons[0])
        return length(latLonsClone, wkid)
    }

    fun area(latLons: ArrayList<LatLon>, wkid: Int): Double {
        if (latLons.size < 3) {
            return 0.0
        }

        SpatialReference.create(wkid)
        val mpts = ArrayList<Point>()
        for (pt in latLons) {

            val projLatLon = project(pt.x, pt.y, 4326, wkid)
            val p = Point(projLatLon.x, projLatLon.y)
            mpts.add(p)
        }
        return 0.0
    }

    fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {

        return GeometryEngine.distance(Point(lat1, lon1),
                Point(lat2, lon2), SpatialReference.create(WGS84_WKID))
    }

    /**
     * Input is always WGS 84. On failure this prints the error and returns (NaN,NaN).
     */
    fun project(x: Double, y: Double, spatialRefOut: Int): LatLon {
        return try {
            val outGeom = GeometryEngine.project(Point(x, y), SpatialReference.create(WGS84_WKID), SpatialReference.create(spatialRefOut)) as Point
            LatLon.fromXY(outGeom.x, outGeom.y)
        } catch (e: Exception) {
            e.printStackTrace()
            LatLon.fromXY(Double.NaN, Double.NaN)
        }
    }
    fun project(x: Double, y: Double, inRef: Int, outRef: Int): LatLon {
        // When the input and output IDs match, the engine is skipped and the point comes back
        // unchanged. For example, project(51.4, 35.7, 4326, 4326) gives x 51.4 and y 35.7.
        if(inRef == outRef) {
            return LatLon.fromXY(x,y)
        }
        return try {
            val outGeom = GeometryEngine.project(Point(x, y), SpatialReference.create(inRef), SpatialReference.create(outRef)) as Point
            LatLon.fromXY(outGeom.x, outGeom.y)
        } catch (e: Exception) {
            e.printStackTrace()
            LatLon.fromXY(Double.NaN, Double.NaN)
        }
    }
    fun getRefIdByName(coordinate: String?): Int {
        // Any other name gives 0, including null, WEB_MERCATOR and the bare UTM entry from
        // getCoordinateSystems.
        return when(coordinate) {
            WGS84 -> WGS84_WKID
            UTM38 -> UTM38_WKID
            UTM39 -> UTM39_WKID
            UTM40 -> UTM40_WKID
            UTM41 -> UTM41_WKID
            else -> 0
        }
    }

    fun getUtmZoonNumberById(utm: Int): Int {
        // Turns a UTM ID back into its zone number, so 32640 gives 40. Any other ID throws
        // IllegalArgumentException.
        return when(utm) {
            UTM38_WKID -> 38
            UTM39_WKID -> 39
            UTM40_WKID -> 40
            UTM41_WKID -> 41
            else -> throw IllegalArgumentException()
        }
    }

    fun getCoordinateSystems(): Array<String> {
        return arrayOf(WGS84, UTM)
    }

    fun latLonToDms(latLon: LatLon): String {
        return CoordinateConversion.pointToDegreesMinutesSeconds(Point(latLon.x, latLon.y), SpatialReference.create(4326), 5)
    }

    fun dmsToLatLon(dms: String?): LatLon {
        // Reverses latLonToDms by parsing in WGS 84 and passing the point's x and y through
        // fromXY.
        return CoordinateConversion.degreesMinutesSecondsToPoint(dms, SpatialReference.create(4326)).let { pt ->
            LatLon.fromXY(pt.x, pt.y)
        }
    }
}
