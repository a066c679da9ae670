/*
 * Coordinate geometry for survey points: each operation projects its GeoPoint inputs with
 * MapUtils.project into the planar system named by spatialReference, works in easting (x) and
 * northing (y) with bearings measured clockwise from north, and hands the answer to a callback
 * instead of returning it. Computed points go back through the four-argument project call that
 * also takes UTMZone.WGS84.wkid. The point callbacks take (GeoPoint?, Int?): a point on success,
 * null with an R.string id naming the problem, or null with null after a logged exception or an
 * unusable result. calculateAzimuth and calculateLength work in radians and planar units, the
 * private azimuth helper works in degrees, and decimalDegreesToDMS and dmsToDecimalDegrees convert
 * between decimal and degree–minute–second forms.
 */
package net.ralnetra.raysurvey.cogo

import java.math.RoundingMode
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.withSign

import net.obnevik.ui.items.ItemToggle.ToggleButtons
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R

import timber.log.Timber

/**
 * Keeps no fields of its own; each method creates whatever MapUtils it needs per call.
 */
class CogoUtils {

    /**
     * Degree carries the sign of the whole angle, while minute and second are magnitudes;
     * decimalDegreesToDMS rounds second to four decimals and keeps minute and second below 60, but
     * dmsToDecimalDegrees uses whatever values it is given.
     */
    data class DMSAngle(
        var degree: Double,
        var minute: Double,
        var second: Double
    )

    /**
     * Finds where the circle of radius1 around geoPoint1 meets the circle of radius2 around
     * geoPoint2; isRight picks the crossing to the right of the line from the first point to the
     * second, otherwise the left one. Example: p1 (0,0), p2 (10,0), radii 6 and 8 give cos fi =
     * 72/120 = 0.6, bearing PI/2, and the right-hand point (3.6, −4.8), which is 6 from p1 and 8
     * from p2.
     */
    fun doubleDistanceIntersection(
        spatialReference: Int,
        geoPoint1: GeoPoint,
        geoPoint2: GeoPoint,
        radius1: Double,
        radius2: Double,
        isRight: Boolean,
        result: (GeoPoint?, Int?) -> Unit
    ) {
        val mapUtils = MapUtils()
        try {
            val p1 = mapUtils.project(geoPoint1.x, geoPoint1.y, spatialReference)
            val p2 = mapUtils.project(geoPoint2.x, geoPoint2.y, spatialReference)
            // calculateLength returns Float, so the baseline is widened back to Double here.
            val d = calculateLength(p1.x, p1.y, p2.x, p2.y).toDouble()
            // Rejects circles that lie apart (radii sum below d) or nested, internal tangency
            // included; external tangency passes and gives fi = 0, a single touching point.
            // Coincident centres (d = 0) always fail a nested test, which also keeps the division
            // by d below from reaching zero.
            if (radius1 + radius2 < d || radius2 + d <= radius1 || radius1 + d <= radius2) {
                result(null, R.string.intersection_distance_sum_values)
                return
            }
            // The acos argument below is clamped because rounding can push it just past ±1, where
            // acos would return NaN.
            val toNorth = calculateAzimuth(p1.x, p1.y, p2.x, p2.y)
            // angle at the first point, from the law of cosines
            val fi = acos(((radius1.pow(2.0) + d.pow(2.0) - radius2.pow(2.0)) / (2 * radius1 * d)).coerceIn(-1.0, 1.0))
            val intersectEast: Double
            val intersectNorth: Double
            // Adding fi turns clockwise from the baseline bearing, which puts the point on the
            // right looking from p1 toward p2; subtracting puts it on the left.
            if (isRight) {
                val allAngle = toNorth + fi
                intersectEast = p1.x + radius1 * sin(allAngle)
                intersectNorth = p1.y + radius1 * cos(allAngle)
            } else {
                val allAngle = toNorth - fi
                intersectEast = p1.x + radius1 * sin(allAngle)
                intersectNorth = p1.y + radius1 * cos(allAngle)
            }
            if (intersectEast.isInfinite() || intersectNorth.isInfinite()) {
                Timber.e("Exception in calculating extend, Infinite result.")
                result(null, null)
            } else
                result(
                    mapUtils.project(
                        intersectEast,
                        intersectNorth,
                        spatialReference,
                        UTMZone.WGS84.wkid
                    ), null
                )
        } catch (e: Exception) {
            // Any exception, including one from projection, is logged and reported as (null,
            // null).
            Timber.e(e)
            result(null, null)
        }
    }

    /**
     * Moves distance from the second point along the line through both: isOut keeps going away
     * from geoPoint1, otherwise the bearing is reversed by PI and the point heads back toward it.
     * Example: p1 (0,0), p2 (0,10), distance 5 gives (0,15) out and (0,5) in; a negative distance
     * flips each case.
     */
    fun extend(
        spatialReference: Int,
        geoPoint1: GeoPoint,
        geoPoint2: GeoPoint,
        distance: Double,
        isOut: Boolean,
        result: (GeoPoint?, Int?) -> Unit
    ) {
        val mapUtils = MapUtils()
        try {
            val p1 = mapUtils.project(geoPoint1.x, geoPoint1.y, spatialReference)
            val p2 = mapUtils.project(geoPoint2.x, geoPoint2.y, spatialReference)
            val toNorth = calculateAzimuth(p1.x, p1.y, p2.x, p2.y)
            val intersectEast: Double
            val intersectNorth: Double
            if (isOut) {
                intersectEast = p2.x + distance * sin(toNorth)
                intersectNorth = p2.y + distance * cos(toNorth)
            } else {
                intersectEast = p2.x + distance * sin(toNorth + PI)
                intersectNorth = p2.y + distance * cos(toNorth + PI)
            }
            if (intersectEast.isInfinite() || intersectNorth.isInfinite()) {
                Timber.e("Exception in calculating extend, Infinite result.")
                result(null, null)
            } else
                result(
                    mapUtils.project(
                        intersectEast,
                        intersectNorth,
                        spatialReference,
                        UTMZone.WGS84.wkid
                    ), null
                )
        } catch (e: Exception) {
            Timber.e(e)
            result(null, null)
        }
    }

    /**
     * Locates a point distance along the line from geoPoint1 toward geoPoint2 and offset across
     * it, to the right when isRight, by walking from p1 along the hypotenuse d at angle fi off the
     * line's bearing.
     */
    fun offset(
        spatialReference: Int,
        geoPoint1: GeoPoint,
        geoPoint2: GeoPoint,
        distance: Double,
        offset: Double,
        isRight: Boolean,
        result: (GeoPoint?, Int?) -> Unit
    ) {
        val mapUtils = MapUtils()
        try {
            val p1 = mapUtils.project(geoPoint1.x, geoPoint1.y, spatialReference)
            val p2 = mapUtils.project(geoPoint2.x, geoPoint2.y, spatialReference)
            val toNorth = calculateAzimuth(p1.x, p1.y, p2.x, p2.y)
            val d = sqrt(offset.pow(2.0) + distance.pow(2.0))
            // Example: distance 4, offset 3 gives d = 5 and fi ≈ 0.6435 rad; on a line bearing
            // north, isRight lands at (3, 4) from p1. With distance 0 the ratio is infinite, atan
            // gives ±PI/2, and the point sits straight across from p1.
            val fi = atan(offset / distance)
            val intersectEast: Double
            val intersectNorth: Double
            if (isRight) {
                val allAngle = toNorth + fi
                intersectEast = p1.x + d * sin(allAngle)
                intersectNorth = p1.y + d * cos(allAngle)
            } else {
                val allAngle = toNorth - fi
                intersectEast = p1.x + d * sin(allAngle)
                intersectNorth = p1.y + d * cos(allAngle)
            }
            if (intersectEast.isInfinite() || intersectNorth.isInfinite()) {
                Timber.e("Exception in calculating extend, Infinite result.")
                result(null, null)
            } else
                result(
                    mapUtils.project(
                        intersectEast,
                        intersectNorth,
                        spatialReference,
                        UTMZone.WGS84.wkid
                    ), null
                )
        } catch (e: Exception) {
            Timber.e(e)
            result(null, null)
        }
    }


    /**
     * Intersects the infinite lines through geoPoint1–geoPoint2 and geoPoint3–geoPoint4, so the
     * point may lie beyond either segment.
     */
    fun doubleTwoLinesIntersection(
        spatialReference: Int,
        geoPoint1: GeoPoint,
        geoPoint2: GeoPoint,
        geoPoint3: GeoPoint,
        geoPoint4: GeoPoint,
        result: (GeoPoint?, Int?) -> Unit
    ) {
        val mapUtils = MapUtils()
        try {
            val p1 = mapUtils.project(geoPoint1.x, geoPoint1.y, spatialReference)
            val p2 = mapUtils.project(geoPoint2.x, geoPoint2.y, spatialReference)
            val p3 = mapUtils.project(geoPoint3.x, geoPoint3.y, spatialReference)
            val p4 = mapUtils.project(geoPoint4.x, geoPoint4.y, spatialReference)
            val x1 = p1.x
            val x2 = p2.x
            val x3 = p3.x
            val x4 = p4.x
            val y1 = p1.y
            val y2 = p2.y
            val y3 = p3.y
            val y4 = p4.y
            // atan of the east/north ratio folds opposite directions onto one value, so a line
            // drawn either way gives the same value. Directions within 1e-9 rad of each other (or
            // of a half turn apart) are parallel: the projection leaves about 1e-11 rad between
            // lines drawn parallel.
            val line1 = atan((x2 - x1) / (y2 - y1))
            val line2 = atan((x4 - x3) / (y4 - y3))
            // A segment with no northing change gives an infinite ratio and atan of ±PI/2; two
            // such lines differ by 0 or PI, and sin of either stays below the threshold.
            if (abs(sin(line1 - line2)) < 1e-9) {
                result(null, R.string.parallel_line)
                return
            }
            // Determinant form of the two-line intersection, both coordinates sharing one
            // denominator. Example: lines (0,0)–(2,2) and (0,2)–(2,0) give numerators −8 and −8
            // over −8, the point (1,1).
            val intersectEast =
                ((x2 * y1 - x1 * y2) * (x4 - x3) - (x4 * y3 - x3 * y4) * (x2 - x1)) / ((x2 - x1) * (y4 - y3) - (x4 - x3) * (y2 - y1))
            val intersectNorth =
                ((x2 * y1 - x1 * y2) * (y4 - y3) - (x4 * y3 - x3 * y4) * (y2 - y1)) / ((x2 - x1) * (y4 - y3) - (x4 - x3) * (y2 - y1))
            val point = mapUtils.project(
                intersectEast,
                intersectNorth,
                spatialReference,
                UTMZone.WGS84.wkid
            )
            // A projected result of exactly (0, 0) is reported as (null, null) rather than as a
            // point.
            if (point.y == 0.0 && point.x == 0.0) result(null, null)
            else result(point, null)
        } catch (e: Exception) {
            Timber.e(e)
            result(null, null)
        }
    }

    /**
     * Measures the clockwise turn at geoPointO from the ray toward geoPoint1 to the ray toward
     * geoPoint2, and its complement to 360°, both in decimal degrees and DMS. There is no
     * try/catch here, so exceptions from projection reach the caller.
     */
    fun twoLinesAngle(
        spatialReference: Int,
        geoPointO: GeoPoint,
        geoPoint1: GeoPoint,
        geoPoint2: GeoPoint,
        onFailed: () -> Unit,
        onCalculated: (DMSAngle, DMSAngle, Double, Double) -> Unit
    ) {
        val mapUtils = MapUtils()
        val p1 = mapUtils.project(geoPoint1.x, geoPoint1.y, spatialReference)
        val p2 = mapUtils.project(geoPoint2.x, geoPoint2.y, spatialReference)
        val p3 = mapUtils.project(geoPointO.x, geoPointO.y, spatialReference)

        val line1Azimuth = azimuth(p3, p1)
        val line2Azimuth = azimuth(p3, p2)

        // Example: bearings 300 and 30 give −270, raised to 90, with 270 left over; equal bearings
        // give 0 and 360.
        var angle = line2Azimuth - line1Azimuth
        if (angle < 0) angle += 360
        val restAngle = 360 - angle
        val angleDMS = decimalDegreesToDMS(angle)
        val restAngleDMS = decimalDegreesToDMS(restAngle)
        if (angleDMS.degree.isNaN() || restAngleDMS.degree.isNaN() || angle.isNaN() || restAngle.isNaN())
            onFailed()
        else
            onCalculated(angleDMS, restAngleDMS, angle, restAngle)
    }

    // azimuth from point1 to point2 in degrees, clockwise from north
    private fun azimuth(
        point1: GeoPoint,
        point2: GeoPoint
    ): Double {
        // atan of |dx/dy| gives the angle from the north–south axis in [0°, 90°], and the when
        // places it in its quadrant. dy = 0 makes the ratio infinite, giving 90 for east and 270
        // for west; coincident points give 0/0, and that NaN falls to the else branch and stays
        // NaN. Other results lie in [0, 360).
        val dx = point2.x - point1.x
        val dy = point2.y - point1.y
        val azimuth = Math.toDegrees(atan(abs(dx / dy)))
        return when {
            dx >= 0 && dy > 0 -> {
                azimuth
            }
            dx > 0 && dy <= 0 -> {
                180 - azimuth
            }
            dx <= 0 && dy < 0 -> {
                180 + azimuth
            }
            else -> {
                360 - azimuth
            }
        }
    }


    /**
     * Places a point length away from geoPoint1 at a bearing built from angle, in degrees.
     */
    fun coordinatePositive(
        spatialReference: Int,
        geoPoint1: GeoPoint,
        geoPoint2: GeoPoint? = null,
        length: Double,
        angle: Double,
        angleDirection: ToggleButtons,
        result: (GeoPoint?, Int?) -> Unit
    ) {
        val mapUtils = MapUtils()
        try {
            val startPoint = mapUtils.project(geoPoint1.x, geoPoint1.y, spatialReference)
            val endPoint = geoPoint2?.let { mapUtils.project(geoPoint2.x, geoPoint2.y, spatialReference) }
            var allAngle = angle
            // With no second point, ONE takes angle as a bearing clockwise from north and TWO
            // negates it; with geoPoint2, ONE adds angle clockwise to the bearing from geoPoint1
            // to geoPoint2 and any other value subtracts it. A missing geoPoint2 with a toggle
            // other than ONE or TWO reaches endPoint!!, and that exception ends in the catch as
            // (null, null).
            if (endPoint != null || angleDirection != ToggleButtons.ONE) {
                if (endPoint == null && angleDirection == ToggleButtons.TWO)
                    allAngle = -allAngle
                else if (endPoint != null && angleDirection == ToggleButtons.ONE)
                    allAngle += azimuth(startPoint, endPoint)
                else
                    allAngle = azimuth(startPoint, endPoint!!) - allAngle

            }
            // Example: start (0,0), length 10, bearing 30 gives east 10·sin 30° = 5 and north
            // 10·cos 30° ≈ 8.66.
            val intersectEast = startPoint.x + length * sin(allAngle * PI / 180)
            val intersectNorth = startPoint.y + length * cos(allAngle * PI / 180)

            result(
                mapUtils.project(
                    intersectEast,
                    intersectNorth,
                    spatialReference,
                    UTMZone.WGS84.wkid
                ), null
            )
        } catch (e: Exception) {
            Timber.e(e)
            result(null, null)
        }
    }

    /**
     * The degree's sign (even of -0) applies to the whole angle: -10°30′ means -10.5.
     */
    fun dmsToDecimalDegrees(angle: DMSAngle): Double {
        // Taking abs of the degree before adding keeps minutes and seconds from being subtracted
        // from a negative degree.
        return Math.copySign(abs(angle.degree) + (angle.minute / 60) + (angle.second / 3600), angle.degree)
    }

    /**
     * Reports, from geoPoint1 to geoPoint2, the horizontal distance, bearing in degrees and in
     * DMS, height difference, slope percent and slope distance, in that callback order.
     */
    fun coordinateInverse(
        spatialReference: Int,
        geoPoint1: GeoPoint,
        geoPoint2: GeoPoint,
        onFailed: () -> Unit,
        onCalculated: (Double, Double, DMSAngle, Double, Double, Double) -> Unit
    ) {
        val mapUtils = MapUtils()
        val p1 = mapUtils.project(geoPoint1.x, geoPoint1.y, spatialReference)
        val p2 = mapUtils.project(geoPoint2.x, geoPoint2.y, spatialReference)
        // The height difference and slope distance below read these copied input heights.
        p1.height = geoPoint1.height
        p2.height = geoPoint2.height
        val xy = sqrt((p2.x - p1.x).pow(2) + (p2.y - p1.y).pow(2))
        val slopDirectDistance = p2.height - p1.height
        // Example: p1 (0,0) at height 10 and p2 (3,4) at height 15 give xy 5, rise 5, slope 100 %,
        // slope distance √50 ≈ 7.07 and bearing ≈ 36.87°.
        val slopPrecent = (slopDirectDistance / xy) * 100
        val slopDistance =
            sqrt((p2.x - p1.x).pow(2) + (p2.y - p1.y).pow(2) + (p2.height - p1.height).pow(2))
        val direction = azimuth(p1, p2)
        // Coincident points make the bearing NaN and stop here, so the slope percent from xy = 0
        // is never reported.
        if (direction.isNaN()) return onFailed()
        val decimalDegreesToDMS = decimalDegreesToDMS(direction)
        if (decimalDegreesToDMS.degree.isNaN()) {
            onFailed()
        } else
            onCalculated(xy, direction, decimalDegreesToDMS, slopDirectDistance, slopPrecent, slopDistance)
    }

    /**
     * Intersects the rays leaving geoPoint1 and geoPoint2 at angle1 and angle2 degrees off the
     * baseline between them, with inputs projected by projectToSRID. ONE turns clockwise at
     * geoPoint1 and counterclockwise at geoPoint2, putting the point right of the line from
     * geoPoint1 to geoPoint2; any other value mirrors it. No exception handling and no message id
     * are used.
     */
    fun intersectionAngle(
        spatialReference: Int,
        geoPoint1: GeoPoint,
        geoPoint2: GeoPoint,
        angle1: Double,
        angle2: Double,
        result: ToggleButtons,
        pointRes: (GeoPoint?, Int?) -> Unit
    ) {
        val p1 = geoPoint1.projectToSRID(spatialReference)
        val p2 = geoPoint2.projectToSRID(spatialReference)
        val base = azimuth(p1, p2)
        val direction1: Double
        val direction2: Double
        // Back bearing from p2 to p1, half a turn from base.
        val base2 = if(base<=180) base + 180 else base - 180
        if (result == ToggleButtons.ONE) {
            direction1 = base + angle1
            direction2 = base2 - angle2
        } else {
            direction1 = base - angle1
            direction2 = base2 + angle2
        }
        // law of sines: the side from each base point lies opposite the angle at the other one
        val length1 =
            sqrt((p2.x - p1.x).pow(2) + (p2.y - p1.y).pow(2)) * sin(angle1 * PI / 180)/ sin((angle1 + angle2) * PI / 180)
        val length2 =
            sqrt((p2.x - p1.x).pow(2) + (p2.y - p1.y).pow(2)) * sin(angle2 * PI / 180) / sin((angle1 + angle2) * PI / 180)
        val p3x = p1.x + length2 * sin(direction1 * PI / 180)
        val p4x = p2.x + length1 * sin(direction2 * PI / 180)
        val p3y = p1.y + length2 * cos(direction1 * PI / 180)
        val p4y = p2.y + length1 * cos(direction2 * PI / 180)
        // Each base point yields its own estimate of the same point, and the two are averaged.
        // Example: p1 (0,0), p2 (10,0), 45° and 45°, ONE: bearings 135 and 225, both lengths
        // 10·sin 45°/sin 90° ≈ 7.071, both estimates (5, −5), result (5, −5).
        val rPoint = (p3x + p4x) / 2
        val rPoint2 = (p3y + p4y) / 2
        pointRes(
            MapUtils().project(rPoint, rPoint2, spatialReference, UTMZone.WGS84.wkid),
            null
        )
    }


    private fun decimalDegreesToDMS(decimalDegreesAngle: Double): DMSAngle {

        // Minutes and seconds come from the size of the angle, and its sign goes on the degree.
        // -10.5 becomes -10°30′0″, and dmsToDecimalDegrees turns that back into -10.5.
        var degree = floor(abs(decimalDegreesAngle))
        var minute = floor(60 * (abs(decimalDegreesAngle) - degree))
        var second = (60 * (60 * (abs(decimalDegreesAngle) - degree) - minute))
            .toBigDecimal().setScale(4, RoundingMode.HALF_DOWN).toDouble()

        // Rounding can carry seconds up to 60. Example: 10.99999999 gives degree 10, minute 59 and
        // seconds 59.999964, which rounds to 60.0000; the carries turn that into 11°0′0″.
        if (second == 60.0) {
            minute++
            second = 0.0
            if (minute == 60.0) {
                degree++
                minute = 0.0
            }
        }

        return DMSAngle(degree.withSign(decimalDegreesAngle), minute, second)
    }

    companion object {
        /**
         * Accepts text such as -45°30′15.5″: an optional minus, 0–179 degrees, minutes and seconds
         * of one or two digits up to 59, and an optional decimal part on seconds; 180 itself does
         * not match.
         */
        val dms180Regex =
            "^-?(?:[0-9]\\d?|1[0-7]\\d)°[0-5]?[0-9]′[0-5]?[0-9]([.]\\d*)?″\$".toRegex()
        /**
         * Same layout with degrees 0–359; 360 does not match.
         */
        val dms360Regex =
            "^-?(?:[0-9]\\d?|[12]\\d{2}|3[0-5]\\d)°[0-5]?[0-9]′[0-5]?[0-9]([.]\\d*)?″\$".toRegex()

        // azimuth in radians, clockwise from north
        fun calculateAzimuth(
            e1: Double,
            n1: Double,
            e2: Double,
            n2: Double
        ): Double {
            val dE = e2 - e1
            val dN = n2 - n1
            var angle: Double
            // Radian counterpart of azimuth, but dN = 0 is caught before dividing: east gives
            // PI/2, west gets PI added for 3PI/2, and coincident points give PI/2 rather than NaN.
            // Example: dE −1, dN 1 gives atan 1 = PI/4, then 2PI − PI/4 = 7PI/4; results lie in
            // [0, 2PI).
            angle = if (abs(dN) == 0.0) {
                PI / 2
            } else {
                atan(abs(dE / dN))
            }
            if (dE >= 0 && dN < 0) {
                angle = Math.PI - angle
            } else if (dE < 0 && dN <= 0) {
                angle += Math.PI
            } else if (dE < 0 && dN > 0) {
                angle = 2 * PI - angle
            }
            return angle
        }

        fun calculateLength(
            e1: Double,
            n1: Double,
            e2: Double,
            n2: Double
        ): Float {
            val dE = e2 - e1
            val dN = n2 - n1
            // The square root is computed in Double and narrowed to Float, which keeps about seven
            // significant digits.
            return sqrt(dE.pow(2.0) + dN.pow(2.0)).toFloat()
        }
    }
}
