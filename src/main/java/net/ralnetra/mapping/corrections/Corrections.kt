/*
 * Computes magnetic declination from a TSAGeoMag model and UTM grid and elevation scale factors,
 * and uses the combined factor to rescale sets of geographic points about a centre. The modify
 * functions project each point with MapUtils into projectSpatialRef, divide its offset from the
 * centre by the scale factor, and project the result back with the WGS84 wkid while keeping the
 * original height. With no centre point given, the centre and factor are averages over the input;
 * otherwise the caller's point and factor are used and the result is flagged as not averaged. One
 * model instance serves every declination call.
 */
package net.ralnetra.mapping.corrections

import net.ralnetra.mapping.LatLon
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object Corrections {

    private val wmm = TSAGeoMag()

    data class ModifiedResult(
            val avgX: Double,
            val avgY: Double,
            val avgScale: Double,
            val isAverage: Boolean
    )

    fun declination(p: LatLon, year: Double): Double {
        // The point's y goes in as the first coordinate and x as the second, followed by the
        // decimal year and the point's altitude.
        return wmm.getDeclination(p.y, p.x, year, p.alt)
    }

    // UTM grid scale factor multiplied by the elevation factor
    fun combinedScaleFactor(geoPoint: GeoPoint,
                            utmZoneNum: Int): Double {

        val phiDec = geoPoint.y
        val deltaLambdaDec = geoPoint.x
        val heightMeters = geoPoint.height
        val φ = Math.toRadians(phiDec)
        val shiftedLambda = deltaLambdaDec + 180
        // fix truncates toward zero, so positive longitudes past 180 wrap. For example, 190
        // becomes 370 after the shift, fix(370/360) is 1, and 370 - 360 - 180 gives -170.
        val λ = Math.toRadians(shiftedLambda - fix(shiftedLambda / 360) * 360 - 180)
        // This equals zone * 6 - 183 degrees. For example, zone 33 gives 15 degrees, the centre of
        // that 6-degree zone.
        val centralMeridian = Math.toRadians((183 - utmZoneNum * 6.0) * -1)

        // These are the squared eccentricity and, in the lines below, the semi-major axis 6378137
        // m of the WGS84 ellipsoid.
        val e2 = 0.00669438
        val ePrimeSquared = e2 / (1 - e2)

        val nu = 6378137 / sqrt(1 - e2 * sin(φ) * sin(φ))
        val T = tan(φ).pow(2.0)
        val C = ePrimeSquared * cos(φ).pow(2.0)
        val A = cos(φ) * (λ - centralMeridian)

        // 0.99330562 is 1 - e2, so rho is the meridional radius of curvature, and radius is the
        // geometric mean of rho and nu.
        val rho = 6378137 * 0.99330562 / (1 - e2 * sin(φ).pow(2)).pow(1.5)
        val radius = sqrt(rho * nu)

        val h = heightMeters

        val scaleFactor0_9996 = 0.9996
        // The Transverse Mercator point-scale series in A is scaled by k0 = 0.9996 and by the
        // elevation factor R/(h + R). On the central meridian A is 0, so at h = 1000 m with R near
        // 6371 km the result is about 0.9996 * 0.999843, or 0.99944.
        val scaleFactor =
                (1 + (1 + C) * A * A / 2
                        + (5 - 4 * T + 42*C + 13 * C * C - 28 * ePrimeSquared) * A.pow(4.0) / 24
                        + (61 - 148 * T + 16 * T * T) * A.pow(6.0) / 720
                        ) * scaleFactor0_9996 * (radius / (h + radius))
        return scaleFactor
    }


    /**
     * This repeats the combinedScaleFactor computation but returns the grid factor and the
     * elevation factor separately, in that order. Their product is the value combinedScaleFactor
     * returns.
     */
    fun elevationAndGridScaleFactor(geoPoint: GeoPoint,
                            utmZoneNum: Int): Pair<Double, Double> {

        val phiDec = geoPoint.y
        val deltaLambdaDec = geoPoint.x
        val heightMeters = geoPoint.height
        val φ = Math.toRadians(phiDec)
        val shiftedLambda = deltaLambdaDec + 180
        val λ = Math.toRadians(shiftedLambda - fix(shiftedLambda / 360) * 360 - 180)
        val centralMeridian = Math.toRadians((183 - utmZoneNum * 6.0) * -1)

        val e2 = 0.00669438
        val ePrimeSquared = e2 / (1 - e2)

        val nu = 6378137 / sqrt(1 - e2 * sin(φ) * sin(φ))
        val T = tan(φ).pow(2.0)
        val C = ePrimeSquared * cos(φ).pow(2.0)
        val A = cos(φ) * (λ - centralMeridian)

        val rho = 6378137 * 0.99330562 / (1 - e2 * sin(φ).pow(2)).pow(1.5)
        val radius = sqrt(rho * nu)

        val h = heightMeters

        val scaleFactor0_9996 = 0.9996
        val scaleFactor =
                (1 + (1 + C) * A * A / 2
                        + (5 - 4 * T + 42 * C + 13 * C * C - 28 * ePrimeSquared) * A.pow(4.0) / 24
                        + (61 - 148 * T + 16 * T * T) * A.pow(6.0) / 720
                        ) * scaleFactor0_9996

        val elevationScaleFactor = radius / (radius + h)

        return Pair(scaleFactor, elevationScaleFactor)
    }


    private fun fix(x: Double): Double {
        // Truncates toward zero, so fix(1.5) is 1 and fix(-1.5) is -1.
        return if (x > 0) floor(x) else ceil(x)
    }


    fun modifyPointsWithScaleFactor(
            points: List<GeoPoint>,
            zone: Int,
            projectSpatialRef: Int,
    ): Pair<ArrayList<GeoPoint>, ModifiedResult> {
        // A new MapUtils is created on each call and used for both the forward and the inverse
        // projections.
        val modifiedPoints = arrayListOf<GeoPoint>()
        val mapUtils = MapUtils()
        var avgScaleFactor = 0.0
        var avgX = 0.0
        var avgY = 0.0
        points.forEach {
            avgScaleFactor += combinedScaleFactor(it, zone)
            val projected = mapUtils.project(it.x, it.y, projectSpatialRef)
            avgX += projected.x
            avgY += projected.y
        }
        // For an empty list these divisions are 0.0 / 0, which yields NaN, and the returned point
        // list is empty.
        avgScaleFactor = avgScaleFactor / points.size
        avgX = avgX / points.size
        avgY = avgY / points.size
        points.forEach {
            val projected = mapUtils.project(it.x, it.y, projectSpatialRef)
            // Dividing the offset from the centroid by the average factor turns grid distances
            // into ground distances. With a factor of 0.9995, a point 100 m east of the centroid
            // ends up about 100.05 m east.
            val modifiedX = avgX + (projected.x - avgX) / avgScaleFactor
            val modifiedY = avgY + (projected.y - avgY) / avgScaleFactor
            val newPoint =
                    mapUtils.project(modifiedX, modifiedY, projectSpatialRef, UTMZone.WGS84.wkid)
            modifiedPoints.add(GeoPoint(newPoint.x, newPoint.y, it.height))
        }
        return Pair(modifiedPoints, ModifiedResult(
                avgX,
                avgY,
                avgScaleFactor,
                true))
    }


    fun modifyPoints(
            points: List<GeoPoint>,
            zone: Int,
            projectSpatialRef: Int,
            point: GeoPoint? = null,
            scaleFactor: Double = 0.0,
    ): Pair<ArrayList<GeoPoint>, ModifiedResult> {
        val modifiedPoints = arrayListOf<GeoPoint>()
        val mapUtils = MapUtils()
        // When no point is given, the sum starts from scaleFactor, so any nonzero value passed in
        // is added to the total before averaging. With a point, scaleFactor is used unchanged as
        // the divisor.
        var avgScaleFactor = scaleFactor
        val avgX: Double
        val avgY: Double
        if (point != null) {
            val newCenterPoint = mapUtils.project(point.x, point.y, projectSpatialRef)
            avgX = newCenterPoint.x
            avgY = newCenterPoint.y
        } else {
            var _avgX = 0.0
            var _avgY = 0.0
            points.forEach {
                avgScaleFactor += combinedScaleFactor(it, zone)
                val projected = mapUtils.project(it.x, it.y, projectSpatialRef)
                _avgX += projected.x
                _avgY += projected.y
            }
            avgScaleFactor = avgScaleFactor / points.size
            _avgX = _avgX / points.size
            _avgY = _avgY / points.size
            avgX = _avgX
            avgY = _avgY
        }
        points.forEach {
            val projected = mapUtils.project(it.x, it.y, projectSpatialRef)
            val modifiedX = avgX + (projected.x - avgX) / avgScaleFactor
            val modifiedY = avgY + (projected.y - avgY) / avgScaleFactor
            val newPoint =
                mapUtils.project(modifiedX, modifiedY, projectSpatialRef, UTMZone.WGS84.wkid)
            modifiedPoints.add(GeoPoint(newPoint.x, newPoint.y, it.height))
        }
        return Pair(
            modifiedPoints, ModifiedResult(
                avgX,
                avgY,
                avgScaleFactor,
                point == null
            )
        )
    }

    fun modifyMultiPoints(
            multiPoints: List<List<GeoPoint>>,
            zone: Int,
            projectSpatialRef: Int,
            point: GeoPoint? = null,
            scaleFactor: Double = 0.0,
    ): Pair<ArrayList<List<GeoPoint>>, ModifiedResult> {
        val modifiedPoints = arrayListOf<List<GeoPoint>>()
        val mapUtils = MapUtils()
        var avgScaleFactor = scaleFactor
        val avgX: Double
        val avgY: Double
        if (point != null) {
            val newCenterPoint = mapUtils.project(point.x, point.y, projectSpatialRef)
            avgX = newCenterPoint.x
            avgY = newCenterPoint.y
        } else {
            var _avgX = 0.0
            var _avgY = 0.0
            // Averages are taken over all points of all sublists together, so each sublist is
            // rescaled about one shared centre while the list structure is kept in the output.
            val flatPoints = multiPoints.flatten()
            flatPoints.forEach {
                avgScaleFactor += combinedScaleFactor(it, zone)
                val projected = mapUtils.project(it.x, it.y, projectSpatialRef)
                _avgX += projected.x
                _avgY += projected.y
            }
            avgScaleFactor = avgScaleFactor / flatPoints.size
            _avgX = _avgX / flatPoints.size
            _avgY = _avgY / flatPoints.size
            avgX = _avgX
            avgY = _avgY
        }

        multiPoints.forEach { points ->
            val _modifiedPoints = arrayListOf<GeoPoint>()
            points.forEach {
                val projected = mapUtils.project(it.x, it.y, projectSpatialRef)
                val modifiedX = avgX + (projected.x - avgX) / avgScaleFactor
                val modifiedY = avgY + (projected.y - avgY) / avgScaleFactor
                val newPoint = mapUtils.project(modifiedX, modifiedY, projectSpatialRef,
                        UTMZone.WGS84.wkid)
                _modifiedPoints.add(GeoPoint(newPoint.x, newPoint.y, it.height))
            }
            modifiedPoints.add(_modifiedPoints)
        }
        return Pair(
            modifiedPoints, ModifiedResult(
                avgX,
                avgY,
                avgScaleFactor,
                point == null
            )
        )
    }
}
