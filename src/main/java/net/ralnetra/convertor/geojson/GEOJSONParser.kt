/*
 * Reads the GeoJSON file at the Uri's path as soon as the object is built. It sorts the features
 * into points, lines and areas, keeping only the kinds whose import flag is set. Gson loads the
 * whole file, each feature's geometry type picks a branch, and every coordinate array becomes a
 * Point through getPointFromCoordinate. A read or parse error, or a missing feature list, ends in
 * onFailed. Otherwise onSuccess receives the three lists and the file name, even when all three
 * lists are empty.
 */
package net.ralnetra.convertor.geojson

import android.net.Uri
import com.google.gson.Gson
import java.io.File
import java.io.FileReader
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import net.ralnetra.convertor.models.geojson.Feature
import net.ralnetra.convertor.models.geojson.ModelGeojson
import timber.log.Timber

class GEOJSONParser(
    private val mUri: Uri,
    private val importPoint: Boolean,
    private val importLine: Boolean,
    private val importArea: Boolean,
    val onSuccess: (
        points: List<Point>,
        lines: List<MultiPoint>,
        areas: List<MultiPoint>,
        fileName: String
    ) -> Unit,
    val onFailed: () -> Unit
) {

    companion object {
        /**
         * These strings match the geometry types GEOJSONCreator writes, so its files read back
         * into the same groups.
         */
        private const val POINT = "Point"
        private const val LINE_STRING = "LineString"
        private const val POLYGON = "Polygon"
    }

    init {
        parseGEOJSON()
    }

    private fun parseGEOJSON() {
        val gson = Gson()
        val file = File(mUri.path!!)
        val fileName = file.name
        var features: List<Feature>?
        val points = mutableListOf<Point>()
        val lines = mutableListOf<MultiPoint>()
        val areas = mutableListOf<MultiPoint>()

        var geojson: ModelGeojson?


        try {
            // Any exception here, including malformed JSON, ends the parse through onFailed.
            geojson = FileReader(file).use { gson.fromJson(it, ModelGeojson::class.java) }
        } catch (e: Exception) {
            geojson = null
            onFailed()
            Timber.d("Gson Exception: $e")
            return
        }

        features = geojson?.features

        if (features == null) {
            onFailed()
            Timber.d("GEOJSON file is null")
            return
        }

        features.forEach { feature ->

            (feature.geometry.coordinates ?: return@forEach)

            when {
                // Features of any other type, or of a type whose flag is off, match no branch and
                // are dropped.
                feature.geometry.type == POINT && importPoint -> {
                    if (feature.geometry.coordinates.isNotEmpty()) {
                        val name = if (feature.properties?.name != null) {
                            feature.properties.name
                        } else {
                            ""
                        }
                        val point = getPointFromCoordinate(feature.geometry.coordinates, name)

                        points.add(point)
                    }
                }
                feature.geometry.type == LINE_STRING && importLine -> {
                    var featureName = if (feature.properties?.name != null) {
                        feature.properties.name
                    } else {
                        ""
                    }

                    // Names use the position in the original array, so if entry 2 is skipped, the
                    // next vertex of "road" is still named road_p3.
                    val pointList = feature.geometry.coordinates.mapIndexed { index, it ->
                        val name = if (featureName.isEmpty()) {
                            ""
                        } else {
                            "${featureName}_p${index + 1}"
                        }

                        if (it is List<*> && it.isNotEmpty()) {
                            getPointFromCoordinate(it, name = name)
                        } else {
                            null
                        }
                    }

                    // filterNotNull drops entries that were not non-empty lists, so a line can end
                    // up with fewer points or none.
                    lines.add(MultiPoint(ArrayList(pointList.filterNotNull()), featureName))

                }
                feature.geometry.type == POLYGON && importArea -> {
                    val pointList = arrayListOf<Point>()
                    var featureName = if (feature.properties?.name != null) {
                        feature.properties.name
                    } else {
                        ""
                    }
                    // Every ring, holes included, is flattened into one pointList, and numbering
                    // restarts at _p1 for each ring.
                    feature.geometry.coordinates.map {
                        if (it is List<*>) it.mapIndexed { index2, it2 ->
                            val name = if (featureName.isEmpty()) {
                                ""
                            } else {
                                "${featureName}_p${index2 + 1}"
                            }

                            if (it2 is List<*> && it2.isNotEmpty()) {
                                pointList.add(getPointFromCoordinate(it2, name))
                            }
                            it2
                        } else null

                        it
                    }

                    // remove duplicated last point
                    if (
                        pointList.isNotEmpty() &&
                        pointList[0].x == pointList[pointList.size - 1].x &&
                        pointList[0].y == pointList[pointList.size - 1].y
                    ) {
                        pointList.removeAt(pointList.lastIndex)
                    }

                    areas.add(MultiPoint(pointList, featureName))
                }
            }
        }
        onSuccess(points, lines, areas, fileName)
        Timber.d("success: ${points.size}  , ${lines.size}, ${areas.size}")
    }

    private fun getPointFromCoordinate(
        coordinate: List<*>,
        name: String
    ): Point {
        val x = if (coordinate.indices.contains(0)) {
            // Gson reads untyped JSON numbers as Double, and missing positions default to 0.0, so
            // [5, 7] gives height 0.0.
            coordinate[0] as Double
        } else 0.0
        val y = if (coordinate.indices.contains(1)) {
            coordinate[1] as Double
        } else 0.0
        val h = if (coordinate.indices.contains(2)) {
            coordinate[2] as Double
        } else 0.0

        return Point(x, y, h, name)
    }

}
