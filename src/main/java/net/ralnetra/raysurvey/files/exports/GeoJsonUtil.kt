/*
 * Streams a project's points, or its polylines or polygons, to a writer as a GeoJSON
 * FeatureCollection while advancing a progress dialog. Each public create method picks its records
 * (explicit ids first, otherwise the filtered and sorted query) and hands each one to a feature
 * writer. The feature writer writes a properties object from the column template's labels and row
 * values, and a geometry object from the stored lon, lat and height. All nesting happens on one
 * JsonWriter, so every begin call must be matched by its end in the same order.
 */
package net.ralnetra.raysurvey.files.exports

import android.app.ProgressDialog
import android.util.JsonWriter

import java.io.IOException
import java.io.OutputStreamWriter
import java.util.ArrayList

import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog

import timber.log.Timber

object GeoJsonUtil {

    const val EXT = "GEOJSON"

    /**
     * Writes every selected point, or every point matching the name, class and quick-code filters
     * when no ids are given. An empty result still yields a valid collection with an empty
     * features array. The progress max equals the point count.
     */
    fun createPointLayerFile(project: ModelProject, outputStreamWriter: OutputStreamWriter, callback: CustomProgressDialog, template: ModelColumnsTemplate, filterByName: String?, filterByClass: PointClass?, filterByQuickCode: Boolean, sortBy: Int, selectedItems: List<Long>, storageManager: StorageManager) {
        //get the selected points, or the filtered points if none are selected
        val points = if (selectedItems.isNotEmpty()) {
            storageManager.project.getPointsByIds(selectedItems, false, sortBy)
        } else {
            // Passing Int.MAX_VALUE as the limit lets the query return every matching point rather
            // than a page of them.
            storageManager.project.getPointsWithOrder(
                filterByName, filterByClass,
                filterByQuickCode,
                limit = Int.MAX_VALUE,
                sortBy = sortBy
            )
        }

        callback.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        callback.setMax(points.size)
        // The JsonWriter is not closed here, so the caller's outputStreamWriter stays open for the
        // caller to flush and close.
        val jsonWriter = JsonWriter(outputStreamWriter)
        // An IOException is logged and rethrown to the caller.
        try {
            // Produces {"type":"FeatureCollection","features":[...]} with one Feature per point,
            // each written inside the array before it is closed.
            jsonWriter.beginObject()
            jsonWriter.name("type").value("FeatureCollection")
            jsonWriter.name("features").beginArray()
            for (p in points) {
                writePointFeature(project, jsonWriter, p, template)
                // Advances the dialog once per written feature, so it reaches the max set above
                // after the last point.
                callback.update(null, true)
            }
            jsonWriter.endArray()
            jsonWriter.endObject()
        } catch (e: IOException) {
            Timber.e(e)
            throw e
        }
    }

    private fun writePointFeature(
        mProject: ModelProject,
        jsonWriter: JsonWriter,
        point: ModelPoint,
        template: ModelColumnsTemplate
    ) {
        // Key order matters to JsonWriter: each name() must be followed by exactly one value or
        // nested object, which the helpers supply, or JsonWriter throws IllegalStateException.
        jsonWriter.beginObject()
        jsonWriter.name("type").value("Feature")
        jsonWriter.name("properties")
        writePointProperties(mProject, jsonWriter, point, template)
        jsonWriter.name("geometry")
        writePointGeometry(jsonWriter, point)
        jsonWriter.endObject()
    }

    private fun writePointProperties(
        mProject: ModelProject,
        w: JsonWriter,
        p: ModelPoint,
        template: ModelColumnsTemplate
    ) {
        w.beginObject()
        // Header keys and row values are parallel lists: index i of the trimmed labels pairs with
        // index i of rawData, so both must come from the same columnKeys in the same order.
        val columnKeys = ColumnsUtil.getPointHeaderData(template)
        val rawData = ColumnsUtil.getPointRowData(p, true, mProject.spatialReference, columnKeys)
        val trimmedHeaders = ColumnsUtil.trimHeaders(ColumnsUtil.convertKeysToLabels(columnKeys))
        for (i in trimmedHeaders.indices) {
            w.name(trimmedHeaders[i]).value(rawData[i])
        }
        w.endObject()
    }

    @Throws(IOException::class)
    private fun writePointGeometry(jsonWriter: JsonWriter, point: ModelPoint) {
        // Coordinates follow the GeoJSON position order of longitude, latitude, then height. For
        // example, lon 10.5, lat 47.2 and height 300 become [10.5, 47.2, 300].
        jsonWriter.beginObject()
        jsonWriter.name("type").value("Point")
        jsonWriter.name("coordinates")
        jsonWriter.beginArray()
        jsonWriter.value(point.lon)
        jsonWriter.value(point.lat)
        jsonWriter.value(point.height)
        jsonWriter.endArray()
        jsonWriter.endObject()
    }

    /**
     * Type 0 exports polylines and any other value exports polygons. Explicit ids are loaded
     * without regard to type, so the loop drops entries whose type differs. The progress max
     * counts the whole fetched list, while update runs only for written features, so skipped
     * entries leave the bar short of its max.
     */
    fun createMultipointLayerFile(project: ModelProject, outputStreamWriter: OutputStreamWriter?, callback: CustomProgressDialog, template: ModelColumnsTemplate, multipointType: Int, filterByName: String?, sortBy: Int, selectedItems: List<Long>, storageManager: StorageManager) {
        //get the selected multipoints, or the filtered polylines or polygons if none are selected
        val allMultipoints = if (selectedItems.isNotEmpty()) {
            storageManager.project.getAllMultipoints(selectedItems)
        } else {
            if (multipointType == 0) {
                storageManager.project.getPolylinesByOrder(
                    filterByName,
                    limit = Int.MAX_VALUE,
                    sortBy = sortBy
                )
            } else {
                storageManager.project.getPolygonsByOrder(
                    filterByName,
                    limit = Int.MAX_VALUE,
                    sortBy = sortBy
                )
            }
        }

        callback.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        callback.setMax(allMultipoints.size)
        val jsonWriter = JsonWriter(outputStreamWriter)
        try {
            jsonWriter.beginObject()
            jsonWriter.name("type").value("FeatureCollection")
            jsonWriter.name("features").beginArray()
            for (mp in allMultipoints) {
                //skip polylines with fewer than 2 points, polygons with fewer than 3 and other types
                if (mp.type == 0 && mp.pointIDs.size < 2 ||
                    mp.type == 1 && mp.pointIDs.size < 3 ||
                    mp.type != multipointType
                ) continue
                // Because mismatched types were skipped, multipointType here always equals
                // mp.type, and the writers branch on it. For example, a polygon with 3 ids passes
                // and is written as a closed ring.
                writeMultipointFeature(project, jsonWriter, mp, template, multipointType, storageManager)
                callback.update(null, true)
            }
            jsonWriter.endArray()
            jsonWriter.endObject()
        } catch (e: IOException) {
            Timber.e(e)
            throw e
        }
    }

    private fun writeMultipointFeature(
        mProject: ModelProject,
        jsonWriter: JsonWriter,
        multipoint: ModelMultipoint,
        template: ModelColumnsTemplate,
        layerType: Int,
        storageManager: StorageManager
    ) {
        jsonWriter.beginObject()
        jsonWriter.name("type").value("Feature")
        jsonWriter.name("properties")
        writeMultipointProperties(mProject, jsonWriter, multipoint, template, layerType)
        jsonWriter.name("geometry")
        writeMultipointGeometry(jsonWriter, multipoint, layerType, storageManager)
        jsonWriter.endObject()
    }

    private fun writeMultipointProperties(
        mProject: ModelProject,
        jsonWriter: JsonWriter,
        multipoint: ModelMultipoint,
        template: ModelColumnsTemplate,
        layerType: Int
    ) {
        jsonWriter.beginObject()
        val columnKeys: ArrayList<String>
        val rawData: ArrayList<String>
        // Polylines use the template's visible polyline columns and polygons use its visible
        // polygon columns. The same keys choose the row values and, after label conversion, the
        // property names, which keeps the two lists aligned.
        if (layerType == 0) {
            columnKeys = template.visiblePolylineColumns
            rawData = ColumnsUtil.getPolylineRowData(multipoint, mProject.spatialReference, columnKeys)
        } else {
            columnKeys = template.visiblePolygonColumns
            rawData = ColumnsUtil.getPolygonRowData(multipoint, mProject.spatialReference, columnKeys)
        }

        val trimmedHeaders = ColumnsUtil.trimHeaders(ColumnsUtil.convertKeysToLabels(columnKeys))
        for (i in trimmedHeaders.indices) {
            jsonWriter.name(trimmedHeaders[i]).value(rawData[i])
        }
        jsonWriter.endObject()
    }

    private fun writeMultipointGeometry(
        jsonWriter: JsonWriter,
        multipoint: ModelMultipoint,
        layerType: Int,
        storageManager: StorageManager
    ) {
        jsonWriter.beginObject()
        // LineString coordinates are a flat array of positions. Polygon coordinates are an array
        // of rings, so type 1 opens an extra ring array here and closes it after the repeated
        // first point.
        if (layerType == 0) {
            jsonWriter.name("type").value("LineString")
        } else {
            jsonWriter.name("type").value("Polygon")
        }
        jsonWriter.name("coordinates")
        jsonWriter.beginArray()
        if (layerType == 1) {
            jsonWriter.beginArray()
        }
        val points = storageManager.project.getPointsByIds(multipoint.pointIDs, true)
        for (p in points) {
            jsonWriter.beginArray()
            jsonWriter.value(p.lon)
            jsonWriter.value(p.lat)
            jsonWriter.value(p.height)
            jsonWriter.endArray()
        }
        //close the polygon ring by repeating its first point
        if (layerType == 1) {
            jsonWriter.beginArray()
            // Repeating points[0] closes the ring, so A, B, C is written as [[A, B, C, A]]. This
            // needs a non-empty fetch result; createMultipointLayerFile passes only polygons with
            // three or more ids.
            jsonWriter.value(points[0].lon)
            jsonWriter.value(points[0].lat)
            jsonWriter.value(points[0].height)
            jsonWriter.endArray()
            jsonWriter.endArray()
        }
        jsonWriter.endArray()
        jsonWriter.endObject()
    }
}
