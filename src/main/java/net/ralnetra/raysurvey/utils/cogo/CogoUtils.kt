/*
 * Coordinate geometry for survey work, done on a plane and converted to and from geographic
 * points. Each instance method creates its own MapUtils and projects the input GeoPoints' lon/lat
 * into the given spatial reference. It then works in projected x (east) and y (north), and
 * projects the answer back to the WGS84 wkid as a GeoPoint. The companion's distance and azimuth
 * helpers are pure planar math used by the circle, extend and offset methods. Every failing step
 * is logged through Timber and turned into a null return, so null covers both impossible geometry
 * and errors.
 */
package net.ralnetra.raysurvey.utils.cogo

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint

import timber.log.Timber

class CogoUtils {

    companion object{

        /**
         * Straight-line distance in projected units, narrowed to Float, so only about seven
         * significant digits survive; (0,0) to (3,4) gives 5.0.
         */
        fun calculateLength(e1:Double,n1: Double,e2: Double,n2: Double ): Float {
            return Math.sqrt(
                Math.pow(e2 - e1, 2.0) + Math.pow(n2 - n1, 2.0)
            ).toFloat()
        }

        /**
         * Azimuth in radians, clockwise from north (+y) toward east (+x), in the range [0, 2π). It
         * takes the reference angle atan(|de/dn|) and places it by quadrant.
         */
        fun calculateAzimuth(e1:Double,n1: Double,e2: Double,n2: Double ):Double{
            val de = (e2 - e1)
            val dn = (n2 - n1)
            // A zero east difference short-circuits to 0, which avoids 0/0 when both points
            // coincide. When dn is 0 and de is not, de/dn is infinite and atan gives π/2.
            var calculated_azimuth: Double =
                if (Math.abs(de) == 0.0)
                    0.0
                else Math.atan(Math.abs(de / dn))


            // Quadrant placement, for example de=-1 and dn=1: the reference angle is π/4, the last
            // branch gives 2π-π/4 = 7π/4 (315°), and de=0 with dn<0 becomes π (due south).
            if (de >= 0.0 && dn < 0.0) {
                calculated_azimuth = Math.PI - calculated_azimuth
            } else if (de < 0.0 && dn < 0.0) {
                calculated_azimuth += Math.PI
            } else if (de < 0.0 && dn >= 0.0) {
                calculated_azimuth = Math.PI * 2 - calculated_azimuth
            }

            return calculated_azimuth
        }

    }


    /**
     * Finds the point lying radius1 from the first point and radius2 from the second, which is one
     * of the two circle intersections. isRight adds the angle to the azimuth, which turns
     * clockwise and picks the point right of the direction from point 1 to point 2. Example:
     * centers (0,0) and (0,10), r1=6, r2=8 gives cos γ = (36+100-64)/120 = 0.6, and the right-side
     * point is (4.8, 3.6).
     */
    fun doubleDistanceIntersection(
        spatialReference: Int,
        geoPoint1: net.ralnetra.mapping.sdk.features.GeoPoint,
        geoPoint2: net.ralnetra.mapping.sdk.features.GeoPoint,
        radius1: Double,
        radius2: Double,
        isRight: Boolean
    ): GeoPoint? {

        val mapUtils = MapUtils()
        val pPoint1 = try {
            mapUtils.project(
                geoPoint1.lon,
                geoPoint1.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val pPoint2 = try {
            mapUtils.project(
                geoPoint2.lon,
                geoPoint2.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        // The distance comes back as a Float and feeds both the feasibility checks and the law of
        // cosines below.
        val l = try {
            calculateLength(pPoint1.x, pPoint1.y, pPoint2.x, pPoint2.y)
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        // Check to see if an intersection is possible
        if (radius1 + radius2 < l) {
            // Circles do not intersect
            return null
        }
        // Check to see if one circle is contained within the other
        if (l + radius2 <= radius1) {
            // One circle contained
            return null
        } else if (l + radius1 <= radius2) {
            // One circle contained
            return null
        }

        val az = try {
            calculateAzimuth(pPoint1.x, pPoint1.y, pPoint2.x, pPoint2.y)
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val r12 = try {
            Math.pow(radius1, 2.0)
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        // Squared from the Float distance, then widened back to Double.
        val l2 = l.pow(2).toDouble()
        val r22 = try {
            Math.pow(radius2, 2.0)
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        // Angle at the first center between the center line and the intersection point (law of cosines)
        val azToGamma = try {
            // The clamp keeps rounding drift from pushing the cosine just past ±1, where acos
            // would return NaN.
            Math.acos(((r12 + l2 - r22)/(2.0 * radius1 * l)).coerceIn(-1.0, 1.0))
        }catch (e:Exception){
            Timber.e(e)
            return null
        }

        val e: Double
        val n: Double
        try {
            if(isRight) {
                e = pPoint1.x + radius1 * sin(az + azToGamma)
                n = pPoint1.y + radius1 * cos(az + azToGamma)
            }else{
                e = pPoint1.x + radius1 * sin(az - azToGamma)
                n = pPoint1.y + radius1 * cos(az - azToGamma)
            }
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        // Infinite coordinates are rejected before being handed to the back-projection.
        if(e.isInfinite() || n.isInfinite()){
            Timber.e("Exception in calculating extend, Infinite result.")
            return null
        }

        val resultCoordinate = try {
            // Converts the planar result from spatialReference back to WGS84.
            mapUtils.project(e, n, spatialReference, UTMZone.WGS84.wkid)
        }catch (ex:Exception){
            Timber.e(ex)
            return null
        }

        return resultCoordinate
    }

    /**
     * Moves distance along the line from point 1 through point 2, starting at point 2. isOut
     * continues past point 2, and otherwise adding π reverses the direction back toward point 1.
     * For (0,0) and (0,10) with distance 5, the result is (0,15) out or (0,5) back.
     */
    fun extend(
        spatialReference: Int,
        geoPoint1: net.ralnetra.mapping.sdk.features.GeoPoint,
        geoPoint2: net.ralnetra.mapping.sdk.features.GeoPoint,
        distance: Double,
        isOut: Boolean
    ): GeoPoint? {
        val mapUtils = MapUtils()
        val pPoint1 = try {
            mapUtils.project(
                geoPoint1.lon,
                geoPoint1.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val pPoint2 = try {
            mapUtils.project(
                geoPoint2.lon,
                geoPoint2.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        // Only the direction of the line is used, so point 1 matters solely for the azimuth.
        val az = try {
            calculateAzimuth(pPoint1.x, pPoint1.y, pPoint2.x, pPoint2.y)
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val e: Double
        val n: Double

        try {
            if (isOut) {
                e = pPoint2.x + distance * sin(az)
                n = pPoint2.y + distance * cos(az)
            } else {
                e = pPoint2.x + distance * sin(az + PI)
                n = pPoint2.y + distance * cos(az + PI)

            }
        } catch (e:Exception){
            Timber.e(e)
            return null
        }
        if(e.isInfinite() || n.isInfinite()){
            Timber.e("Exception in calculating extend, Infinite result.")
            return null
        }

        val resultCoordinate = try {
            mapUtils.project(e, n, spatialReference, UTMZone.WGS84.wkid)
        }catch (ex:Exception){
            Timber.e(ex)
            return null
        }
        return resultCoordinate

    }

    /**
     * Station-and-offset placement: it goes distance along the line from point 1 toward point 2,
     * then offset square to it, right when isRight. The two legs become one polar move of length r
     * at angle az ± atan(offset/distance). Example: distance 4, offset 3 with az=0 gives r=5 and
     * angle ≈36.87°, so the right-side point is (3, 4).
     */
    fun offset(
        spatialReference: Int,
        geoPoint1: net.ralnetra.mapping.sdk.features.GeoPoint,
        geoPoint2: net.ralnetra.mapping.sdk.features.GeoPoint,
        distance: Double,
        offset: Double,
        isRight: Boolean
    ): GeoPoint? {
        val mapUtils = MapUtils()
        val pPoint1 = try {
            mapUtils.project(
                geoPoint1.lon,
                geoPoint1.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val pPoint2 = try {
            mapUtils.project(
                geoPoint2.lon,
                geoPoint2.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val az = try {
            calculateAzimuth(pPoint1.x, pPoint1.y, pPoint2.x, pPoint2.y)
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        var e = 0.0
        var n = 0.0

        try {
            // With distance 0 and a positive offset, offset/distance is +Infinity, atan gives π/2,
            // and the point lies directly square to point 1.
            val r: Double = sqrt(offset.pow(2) + distance.pow(2))
            val azOffset = atan(offset / distance)
            if (isRight) {
                e = pPoint1.x + r * sin(az + azOffset)
                n = pPoint1.y + r * cos(az + azOffset)
            } else {
                e = pPoint1.x + r * sin(az - azOffset)
                n = pPoint1.y + r * cos(az - azOffset)
            }
        }catch (ex:Exception){
            Timber.e(ex)
            return null
        }

        if(e.isInfinite() || n.isInfinite()){
            Timber.e("Exception in calculating extend, Infinite result.")
            return null
        }
        val resultCoordinate = try {
            mapUtils.project(e, n, spatialReference, UTMZone.WGS84.wkid)
        }catch (ex:Exception){
            Timber.e(ex)
            return null
        }
        return resultCoordinate

    }

    /**
     * Intersects the infinite lines through points 1–2 and 3–4 using the two-point determinant
     * formula, and returns the projected-back point.
     */
    fun doubleTowLinesIntersection(
        spatialReference: Int,
        geoPoint1: net.ralnetra.mapping.sdk.features.GeoPoint,
        geoPoint2: net.ralnetra.mapping.sdk.features.GeoPoint,
        geoPoint3: net.ralnetra.mapping.sdk.features.GeoPoint,
        geoPoint4: net.ralnetra.mapping.sdk.features.GeoPoint
    ): GeoPoint? {
        val mapUtils = MapUtils()
        val pPoint1 = try {
            mapUtils.project(
                geoPoint1.lon,
                geoPoint1.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val pPoint2 = try {
            mapUtils.project(
                geoPoint2.lon,
                geoPoint2.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val pPoint3 = try {
            mapUtils.project(
                geoPoint3.lon,
                geoPoint3.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        val pPoint4 = try {
            mapUtils.project(
                geoPoint4.lon,
                geoPoint4.lat,
                spatialReference
            )
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
        try {
            val x1 = pPoint1.x
            val x2 = pPoint2.x
            val x3 = pPoint3.x
            val x4 = pPoint4.x
            val y1 = pPoint1.y
            val y2 = pPoint2.y
            val y3 = pPoint3.y
            val y4 = pPoint4.y
            // Slopes of two lines
            val l1 = atan((x2 - x1) / (y2 - y1))
            // Rounding both angles to 14 decimals makes nearly equal directions compare as
            // parallel.
            val bdl1 = BigDecimal(l1.toString()).setScale(14, RoundingMode.UP)
            val l2 = atan((x4 - x3) / (y4 - y3))
            val bdl2 = BigDecimal(l2.toString()).setScale(14, RoundingMode.UP)
            if (bdl1.toDouble() == bdl2.toDouble()) {
                // Parallel lines
                return null
            }

            // Find intersection point
            val de12 = x1 * y2 - y1 * x2
            val de34 = x3 * y4 - y3 * x4
            // This is the determinant of the two direction vectors, zero for parallel lines.
            // Example: lines (0,0)-(2,2) and (0,2)-(2,0) give de12=0, de34=-4, domCacl=-8, so x =
            // -8/-8 = 1 and y = 1.
            val domCacl = (x1 - x2) * (y3 - y4) - (x3 - x4) * (y1 - y2)
            val x = (de12 * (x3 - x4) - (x1 - x2) * de34) / domCacl
            val y = (de12 * (y3 - y4) - (y1 - y2) * de34) / domCacl
            val resultCoordinate = mapUtils.project(x, y, spatialReference, UTMZone.WGS84.wkid)
            // A back-projected point at exactly lat 0 and lon 0 is returned as null rather than as
            // a coordinate.
            if(resultCoordinate.lat == 0.0 && resultCoordinate.lon == 0.0) return null
            return resultCoordinate
        }catch (e:Exception){
            Timber.e(e)
            return null
        }
    }

}
