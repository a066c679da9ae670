/*
 * Decides whether a set of surveyed points is spread too widely. Each point is projected with
 * spatialId, and its easting and northing are written back onto the same ModelPoint. checkSTD then
 * compares every point's distance from the mean position against a radius built from the per-axis
 * standard deviations, and STDMode supplies the multiplier for that radius.
 */
package net.ralnetra.raysurvey.std

import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import org.nield.kotlinstatistics.variance
import kotlin.math.pow
import kotlin.math.sqrt

object STDManager {
    private val utils = MapUtils ()

    /**
     * This changes the caller's ModelPoint objects in place, and the returned list holds those
     * same objects.
     */
    private fun projectionPoints(list: List<ModelPoint>, spatialId: Int): List<ModelPoint> {
        val plist: MutableList<ModelPoint> = ArrayList()
        for (p in list){
            val position = projectItems(p, spatialId)
            p.easting = position.x
            p.northing = position.y
            plist.add(p)
        }
        return plist.toList()
    }
    data class XYValue(var x: Double, var y: Double)
    private fun projectItems(latLon: ModelPoint, spatialId: Int): XYValue
    {
        // project runs twice with identical arguments, once for x and once for y.
        return XYValue(
            utils.project(latLon.lon, latLon.lat, spatialId).x,
            utils.project(latLon.lon, latLon.lat, spatialId).y
        )
    }


    // Returns true if any point lies farther from the mean than sigmaMode times the combined standard deviation
    fun checkSTD(pointsList: List<ModelPoint>, sigmaMode: Int, spatialId: Int): Boolean {
        // Projection runs first so that easting and northing are current before the statistics
        // read them.
        val points = projectionPoints(pointsList, spatialId)
        val north = points.map { it.northing }
        val east = points.map { it.easting }
        val xStd = sqrt(east.variance())
        val yStd = sqrt(north.variance())
        // The radius is sigmaMode * sqrt(varX + varY). For example, sigmaMode 2 with xStd 3 and
        // yStd 4 gives 10, so a point 10.5 from the mean returns true. With sigmaMode 0 the radius
        // is 0, and any point off the mean returns true.
        val rStd = sigmaMode * sqrt(xStd.pow(2) + yStd.pow(2))
        val avg = XYValue(east.average(), north.average())
        for (p in points)
            if (sqrt((p.easting - avg.x).pow(2) + (p.northing - avg.y).pow(2)) > rStd)
                return true
        return false
    }



    /**
     * title is the display label, and sigma is the multiplier that goes into checkSTD as
     * sigmaMode. DISABLE and ALWAYS both carry 0.
     */
    enum class STDMode(val title: String, @get:JvmName("getSigma") val sigma: Int) {
        DISABLE("Disable",0),
        ALWAYS("Always", 0),
        ONE_STD("1 STD",1),
        TWO_STD("2 STD",2),
        THREE_STD("3 STD", 3);
    }
}
