/*
 * Builds a full circle as named ModelPoint vertices: SpatiaLite MakeCircle generates it in the
 * project SRID, the WKT is parsed, each vertex is projected to WGS84, and the list goes to the
 * callback.
 */
package net.ralnetra.raysurvey.spatialite

import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelPoint

object CircleUtil {
    fun getCircleData(
        circleName: String,
        centerPoint: GeoPoint,
        radius: Double,
        step: Double,
        projectSRID: Int,
        onSuccess: (ModelPoints: MutableList<ModelPoint>, centerPoint: GeoPoint) -> Unit
    ) {
        // Step is passed through to MakeCircle as its last argument.
        val sql = "SELECT AsText(MakeCircle(${centerPoint.x}, ${centerPoint.y}, $radius, $projectSRID, $step));"
        Spatialite(false).use {
            it.query(sql).use { c ->
                if (c.moveToFirst()) {
                    val mapUtils = MapUtils()
                    val modelPoints = mutableListOf<ModelPoint>()
                    // Same parsing as the arc case: "LINESTRING(10 20, 30 40)" splits into "10 20"
                    // and " 30 40", trimmed below; unparsable values become 0.0.
                    val pointsStr = c.getString(0).replace("LINESTRING(", "")
                        .replace(")", "").replace("  ", " ")
                        .split(',')
                    for ((index, point) in pointsStr.withIndex()) {
                        val crd = point.trim().split(' ')
                        val mp = ModelPoint(PointClass.ARC)
                        val x = crd[0].toDoubleOrNull() ?: 0.0
                        val y = crd[1].toDoubleOrNull() ?: 0.0
                        val geoPoint = mapUtils.project(x, y, projectSRID, UTMZone.WGS84.wkid)
                        mp.lat = geoPoint.y
                        mp.lon = geoPoint.x
                        mp.name = "$circleName${index + 1}"
                        modelPoints.add(mp)
                    }
                    // Never called if the query returns no row; the center is passed back in
                    // project coordinates.
                    onSuccess(modelPoints, centerPoint)
                }
            }
        }
    }

    @Suppress("unused")
    fun getCircleDataWithThreePoints(
        circleName: String,
        pointA: GeoPoint,
        pointB: GeoPoint,
        pointC: GeoPoint,
        radius: Double,
        step: Double,
        projectSRID: Int,
        onSuccess: (ModelPoints: MutableList<ModelPoint>, centerPoint: GeoPoint) -> Unit,
    ) {
        // The three points fix only the center; the circle uses the radius argument, not the
        // distance to the points.
        val center = ArcUtil.calculateCircleCenterPoint(pointA, pointB, pointC)
        getCircleData(circleName, center, radius, step, projectSRID, onSuccess)
    }
}
