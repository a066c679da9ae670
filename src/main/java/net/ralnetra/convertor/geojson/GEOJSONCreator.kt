/*
 * Writes point, line and area models to a GeoJSON FeatureCollection file at path as soon as the
 * object is built, because init calls export. Each model list becomes features through its own
 * builder, points first, then lines, then areas. Gson then serializes the combined list straight
 * into a FileWriter. The caller learns the outcome only through result: true after the file is
 * closed, false when writing throws.
 */
package net.ralnetra.convertor.geojson

import com.google.gson.GsonBuilder
import java.io.FileWriter
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import net.ralnetra.convertor.models.geojson.Feature
import net.ralnetra.convertor.models.geojson.Geometry
import net.ralnetra.convertor.models.geojson.ModelGeojson
import net.ralnetra.convertor.models.geojson.Properties
import timber.log.Timber

class GEOJSONCreator (
    val points: List<Point>,
    val lines: List<MultiPoint>,
    val areas: List<MultiPoint>,
    var path: String,
    val result: (isSuccess: Boolean) -> Unit
) {
    /**
     * Building the object performs the export, so result may run before the constructor returns.
     */
    init {
        export()
    }

    private fun export() {
        val allFeatures = mutableListOf<Feature>()
        // get point features
        allFeatures.addAll(getPointFeatures())
        // get line features
        allFeatures.addAll(getLineFeatures())
        // get area features
        allFeatures.addAll(getAreaFeatures())



        val geoJson = ModelGeojson(
            features = allFeatures,
            type = "FeatureCollection"
        )
        try {
            // use closes the writer whether serialization succeeds or throws.
            FileWriter(path).use {
                val gson = GsonBuilder()
                    .create()
                gson.toJson(geoJson, it)
            }
            // Reported only after the writer is flushed and closed
            result(true)
            Timber.d("SUCCESS:File Exported")
        } catch (e: Exception) {
            result(false)
            Timber.d("FAILED: Export Failed")
           }
    }

    private fun getPointFeatures(): List<Feature> {
        return points.map {
            // Coordinates are stored as [x, y, height], the order in which the parser reads them
            // back.
            val cor = arrayListOf<Double>(it.x, it.y, it.height)
            val geoMetry = Geometry(type = "Point", coordinates = cor)
            return@map Feature(
                type = "Feature",
                properties = getPointProperties(it),
                geometry = geoMetry
            )
        }
    }

    private fun getLineFeatures(): List<Feature> {
        return lines.map {
            val coordination = it.points.map {
                arrayListOf(it.x, it.y, it.height)
            }
            // Each vertex becomes one [x, y, height] triple, and a line's only property is its
            // name.
            val geoMetry = Geometry(type = "LineString", coordination)

            val properties = Properties(
                name = it.name,
            )
            return@map Feature(
                type = "Feature",
                properties = properties,
                geometry = geoMetry
            )
        }
    }

    private fun getAreaFeatures(): List<Feature> {
        return areas.map {
            // the ring is closed on a copy, so the area's own list is left as it was
            val pointList = ArrayList(it.points)
            // Only x and y decide whether the ring is already closed. For example, first (1, 2, 5)
            // and last (1, 2, 7) count as closed, so no point is added. An area with no points
            // gets an empty ring.
            if (pointList.isNotEmpty() && !(pointList[0].x == pointList[pointList.size - 1].x &&
                        pointList[0].y == pointList[pointList.size - 1].y)
            ) {
                pointList.add(pointList[0])
            }

            val cor = pointList.map {
                arrayListOf(it.x, it.y, it.height)
            }
            // Polygon coordinates are a list of rings, and only a single outer ring is written, so
            // no holes are produced.
            val coordination = listOf(cor)
            val geoMetry = Geometry(type = "Polygon", coordination)
            val properties = Properties(
                name = it.name,
            )
            return@map Feature(
                type = "Feature",
                properties = properties,
                geometry = geoMetry
            )
        }
    }


    private fun getPointProperties(point: Point): Properties{
        // Create quick code map
        val quickCodesMap = HashMap<String, String?>()
        // A quick code is kept only when both group and code are set, with the group as key, so a
        // point yields at most one entry.
        if (point.groupName != null && point.quickCode != null) {
            quickCodesMap[point.groupName!!] = point.quickCode
        }

        // An empty map is passed as null rather than {}, and Gson leaves null fields out by
        // default.
        return Properties(
            name = point.name,
            quickCodes = if (quickCodesMap.isEmpty()) null else quickCodesMap,
            customAttribute = point.customAttributes,
        )
    }
}
