/*
 * Computes circles and arcs through survey points in a projected plane and turns SpatiaLite arc
 * geometry into named ModelPoint lists. The three-point entry solves the center and mean radius,
 * finds start and stop angles, and uses a SpatiaLite distance query to check that the middle point
 * lies on the arc before passing the angles to getArcData, which parses, projects and hands the
 * vertices to the callback.
 */
package net.ralnetra.raysurvey.spatialite

import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import org.jscience.mathematics.vector.Float64Matrix
import org.jscience.mathematics.vector.Float64Vector
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

object ArcUtil {

    /**
     * Solves the 2x2 system stating the center is as far from A as from B and from C: each row is
     * 2(A-P) with right side |A|²-|P|². Example: A(0,1), B(1,0), C(-1,0) give rows (-2,2),(2,2)
     * and right sides 0,0, so the center is (0,0). Collinear points make the matrix singular.
     */
    fun calculateCircleCenterPoint(pointA: GeoPoint, pointB: GeoPoint, pointC: GeoPoint): GeoPoint {
        val matA = mutableListOf<Float64Vector>()
        matA.add(Float64Vector.valueOf((pointA.x - pointB.x) * 2, (pointA.y - pointB.y) * 2))
        matA.add(Float64Vector.valueOf((pointA.x - pointC.x) * 2, (pointA.y - pointC.y) * 2))
        val matrixA = Float64Matrix.valueOf(matA)


        val matB = mutableListOf<Float64Vector>()
        matB.add(
            Float64Vector.valueOf(
                (pointA.x - pointB.x) * (pointA.x + pointB.x)
                        + (pointA.y - pointB.y) * (pointA.y + pointB.y)
            )
        )
        matB.add(
            Float64Vector.valueOf(
                (pointA.x - pointC.x)
                        * (pointA.x + pointC.x) + (pointA.y - pointC.y) * (pointA.y + pointC.y)
            )
        )
        val matrixB = Float64Matrix.valueOf(matB)
        val matrixOut = (matrixA.pow(-1)).times(matrixB)
        // Row 0 of the result is the center's x coordinate and row 1 its y coordinate.
        val latDouble = matrixOut.get(0, 0).toDouble()
        val lonDouble = matrixOut.get(1, 0).toDouble()
        return GeoPoint(latDouble, lonDouble)
    }

    fun calculateCircleRadius(
        center: GeoPoint,
        pointA: GeoPoint,
        pointB: GeoPoint,
        pointC: GeoPoint
    ): Double {
        val r1 = sqrt((pointA.x - center.x).pow(2.0) + (pointA.y - center.y).pow(2.0))
        val r2 = sqrt((pointB.x - center.x).pow(2.0) + (pointB.y - center.y).pow(2.0))
        val r3 = sqrt((pointC.x - center.x).pow(2.0) + (pointC.y - center.y).pow(2.0))
        // The three distances agree in exact arithmetic; averaging spreads rounding from the
        // solved center.
        return (r1 + r2 + r3) / 3
    }

    /**
     * Returns pointX's angle around center in degrees, counterclockwise from +x, in [0, 360). atan
     * of |dy/dx| gives 0 to 90 and the branches place it by quadrant: center (0,0), point (-1,1)
     * gives 180-45 = 135. Straight below gives atan(inf) = 90, then 270; a point equal to center
     * reaches the else branch and gets 0.
     */
    private fun calculateAngle(center: GeoPoint, pointX: GeoPoint): Double {
        var angle =
            Math.toDegrees(Math.atan(abs((pointX.y - center.y) / (pointX.x - center.x))))
        if (pointX.x > center.x && pointX.y >= center.y) {
            //first quarter
        } else if (pointX.x <= center.x && pointX.y > center.y) {
            angle = 180.0 - angle
        } else if (pointX.x < center.x && pointX.y <= center.y) {
            angle += 180.0
        } else if (pointX.x >= center.x && pointX.y < center.y) {
            angle = 360.0 - angle
        } else {
            angle = 0.0
        }
        return angle
    }

    @Suppress("unused")
    fun getArcDataWithThreePoints(
        arcName: String,
        pointA: GeoPoint,
        pointB: GeoPoint,
        pointC: GeoPoint,
        stepModeIsMeter: Boolean,
        step: Double,
        projectSRID: Int,
        onSuccess: (ModelPoints: MutableList<ModelPoint>, centerPoint: GeoPoint) -> Unit
    ) {
        val center = calculateCircleCenterPoint(pointA, pointB, pointC)
        val radius = calculateCircleRadius(center, pointA, pointB, pointC)

        val stepValue = if (stepModeIsMeter) {
            // Arc length to subtended angle: 5 on a radius of 50 is 0.1 rad, about 5.73 degrees.
            Math.toDegrees(step / radius)
        } else {
            step
        }
        var angleA = calculateAngle(center, pointA)
        var angleB: Double
        var angleC = calculateAngle(center, pointC)

        // middle point distance
        val sql = "SELECT Distance(MakePoint(${pointB.x},${pointB.y})," +
                "MakeArc(${center.x}, ${center.y}, $radius, $angleA, $angleC, $projectSRID, 0.5));"
        var distance = 0.0
        Spatialite(false).use {
            it.query(sql).use { c ->
                if (c.moveToFirst()) {
                    distance = c.getDouble(0)
                }
            }
        }

        // If B lies more than 0.0019 units from the arc drawn from angleA to angleC, start and
        // stop are swapped so the other part of the circle is used; with no query row distance
        // stays 0 and nothing swaps.
        if (distance > 0.0019) {
            angleA = calculateAngle(center, pointA)
            angleC = calculateAngle(center, pointC)
            angleB = angleA
            angleA = angleC
            angleC = angleB
        }
        getArcData(arcName, center, radius, angleA, angleC, stepValue, projectSRID, onSuccess)


    }

    fun getArcData(
        arcName: String,
        centerPoint: GeoPoint,
        radius: Double,
        startAngle: Double,
        stopAngle: Double,
        step: Double,
        projectSRID: Int,
        onSuccess: (ModelPoints: MutableList<ModelPoint>, centerPoint: GeoPoint) -> Unit,

        ) {
        val sql =
            "SELECT AsText(MakeArc(${centerPoint.x}, ${centerPoint.y}," + " $radius, " +
                    "$startAngle, $stopAngle, " +
                    "$projectSRID, $step));"
        Spatialite(false).use {
            it.query(sql).use { c ->
                if (c.moveToFirst()) {
                    val mapUtils = MapUtils()
                    val modelPoints = mutableListOf<ModelPoint>()
                    // AsText yields WKT such as LINESTRING(10 20, 30 40); this leaves one "x y"
                    // string per vertex.
                    val pointsStr = c.getString(0).replace("LINESTRING(", "")
                        .replace(")", "").replace("  ", " ")
                        .split(',')
                    for ((index, point) in pointsStr.withIndex()) {
                        val crd = point.trim().split(' ')
                        val mp = ModelPoint(PointClass.ARC)
                        // A coordinate that fails to parse becomes 0.0.
                        val x = crd[0].toDoubleOrNull() ?: 0.0
                        val y = crd[1].toDoubleOrNull() ?: 0.0
                        // Vertices are in the project SRID and are projected to WGS84; names are
                        // arcName plus a 1-based index.
                        val geoPoint = mapUtils.project(x, y, projectSRID, UTMZone.WGS84.wkid)
                        mp.lat = geoPoint.y
                        mp.lon = geoPoint.x
                        mp.name = "$arcName${index + 1}"
                        modelPoints.add(mp)
                    }
                    // Runs only when a row exists, while the query is still open; the center goes
                    // back unprojected.
                    onSuccess(modelPoints, centerPoint)
                }
            }
        }
    }

}
