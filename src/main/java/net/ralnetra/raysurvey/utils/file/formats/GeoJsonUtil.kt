/*
 * Streams survey records into a GeoJSON FeatureCollection through Android's JsonWriter.
 * createPointLayerFile writes points, and createMultipointLayerFile writes polylines or polygons.
 * Each picks its records, sets the progress maximum, opens the collection object and its features
 * array, and hands each record to a feature writer. That writer emits the type, a properties
 * object built from the template's columns keyed by label, and a geometry object. The property and
 * geometry writers are called right after name(...), so each must write exactly one JSON value.
 * IOExceptions are logged with Timber and rethrown to the caller.
 */
package net.ralnetra.raysurvey.utils.file.formats

import android.app.ProgressDialog
import android.util.JsonWriter
import java.io.IOException
import java.io.OutputStreamWriter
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
     * Uses the same record selection as the CSV export, but coordinates are written as stored,
     * with no correction step.
     */
    fun createPointLayerFile(
        project: ModelProject, outputStreamWriter: OutputStreamWriter, callback: CustomProgressDialog,
        template: ModelColumnsTemplate, filterByName: String?, filterByClass: PointClass?,
        sortBy: Int, selectedItems: List<Long>, storageManager: StorageManager
    ) {
        val pointList = if (selectedItems.isNotEmpty()) {
            storageManager.project.getPointsByIds(selectedItems, false, sortBy)
        } else {
            storageManager.project.getPointsWithOrder(
                filterByName, filterByClass,
                limit = Int.MAX_VALUE, sortBy = sortBy
            )
        }
        callback.style = ProgressDialog.STYLE_HORIZONTAL
        callback.max = pointList.size
        val jsonWriter = JsonWriter(outputStreamWriter)
        try {
            jsonWriter.beginObject()
            jsonWriter.name("type").value("FeatureCollection") // header
            jsonWriter.name("features").beginArray() //// start array for points
            // One Feature per point, and the progress dialog advances after each one is fully
            // written.
            pointList.forEach {
                writePointFeature(project, jsonWriter, it, template)
                callback.update(null, true)
            }
            //// end array for points
            jsonWriter.endArray()
            jsonWriter.endObject()
        } catch (e: IOException) {
            Timber.e(e)
            throw e
        }
    }

    /**
     * Writes one GeoJSON Feature holding the point's properties and its Point geometry.
     */
    @Throws(IOException::class)
    private fun writePointFeature(
        project: ModelProject,
        jsonWriter: JsonWriter,
        point: ModelPoint,
        template: ModelColumnsTemplate
    ) {
        jsonWriter.beginObject() // start point object
        jsonWriter.name("type").value("Feature")
        // name() must be followed by exactly one value; writePointProperties supplies it as an
        // object.
        jsonWriter.name("properties")
        writePointProperties(project, jsonWriter, point, template)
        jsonWriter.name("geometry")
        writePointGeometry(jsonWriter, point)
        jsonWriter.endObject() // end point object
    }

    /**
     * Writes the template's columns of the point as the "properties" object, keyed by column label.
     */
    @Throws(IOException::class)
    private fun writePointProperties(
        project: ModelProject,
        w: JsonWriter,
        p: ModelPoint,
        template: ModelColumnsTemplate
    ) {
        w.beginObject() //start properties obj
        // Keys and labels are recomputed for every point; header i is paired with rowData[i], so
        // rowData needs at least as many entries as headers.
        val keys: ArrayList<String> = ColumnsUtil.getPointHeaderData(template)
        val rowData: ArrayList<String> =
            ColumnsUtil.getPointRowData(p, true, project.spatialReference, keys)
        val headers = ColumnsUtil.trimHeaders(ColumnsUtil.convertKeysToLabels(keys))
        for (i in headers.indices) {
            // Every property is written as a JSON string, so a numeric column appears as "12.5"
            // rather than 12.5.
            w.name(headers[i]).value(rowData[i])
        }
        w.endObject() // end properties obj

    }

    /**
     * Writes the position in GeoJSON order, longitude first: lon 23.5, lat 41.2 and height 100
     * give [23.5, 41.2, 100.0].
     */
    @Throws(IOException::class)
    private fun writePointGeometry(jsonWriter: JsonWriter, point: ModelPoint) {
        jsonWriter.beginObject() // start geometry object
        jsonWriter.name("type").value("Point")
        jsonWriter.name("coordinates")
        jsonWriter.beginArray() // start coordinates array
        jsonWriter.value(point.lon)
        jsonWriter.value(point.lat)
        jsonWriter.value(point.height)
        jsonWriter.endArray() // end coordinates array
        jsonWriter.endObject() // end geometry object
    }

    /**
     * multipointType 0 selects polylines; any other value selects polygons and drives the Polygon
     * geometry branch. Selected IDs may return records of either type, and the loop filters them.
     */
    fun createMultipointLayerFile(
        project: ModelProject, outputStreamWriter: OutputStreamWriter?,
        callback: CustomProgressDialog,
        template: ModelColumnsTemplate, multipointType: Int, filterByName: String?,
        sortBy: Int, selectedItems: List<Long>, storageManager: StorageManager
    ) {

        val multipointList = if (selectedItems.isNotEmpty()) {
            storageManager.project.getAllMultipoints(selectedItems)
        } else {
            if (multipointType == 0) {
                storageManager.project.getPolylinesByOrder(
                    filterByName,
                    limit = Int.MAX_VALUE, sortBy = sortBy
                )
            } else {
                storageManager.project.getPolygonsByOrder(
                    filterByName,
                    limit = Int.MAX_VALUE, sortBy = sortBy
                )
            }
        }
        callback.style = ProgressDialog.STYLE_HORIZONTAL
        callback.max = multipointList.size
        val jsonWriter = JsonWriter(outputStreamWriter)
        try {
            jsonWriter.beginObject()
            jsonWriter.name("type").value("FeatureCollection") // header
            jsonWriter.name("features").beginArray() //// start array for multipoints
            // Skipped records do not advance the progress dialog, so it can finish below the
            // maximum set from the list size.
            multipointList.forEach {
                // skip lines with fewer than 2 points, polygons with fewer than 3, and other types
                if (it.type == 0 && it.pointIDs.size < 2 ||
                    it.type == 1 && it.pointIDs.size < 3 ||
                    it.type != multipointType
                ) {
                    // Acts as a continue: only this element is skipped, and the loop goes on.
                    return@forEach
                }
                writeMultipointFeature(
                    project, jsonWriter, it, template,
                    multipointType, storageManager
                )
                callback.update(null, true)
            }
            jsonWriter.endArray() //// end array for multipoints
            jsonWriter.endObject()
        } catch (e: IOException) {
            Timber.e(e)
            throw e
        }
    }

    @Throws(IOException::class)
    private fun writeMultipointFeature(
        project: ModelProject,
        jsonWriter: JsonWriter,
        multipoint: ModelMultipoint,
        template: ModelColumnsTemplate,
        multipointType: Int,
        storageManager: StorageManager
    ) {
        jsonWriter.beginObject() // start multipoint object
        jsonWriter.name("type").value("Feature")
        jsonWriter.name("properties")
        writeMultipointProperties(project, jsonWriter, multipoint, template, multipointType)
        jsonWriter.name("geometry")
        writeMultipointGeometry(jsonWriter, multipoint, multipointType, storageManager)
        jsonWriter.endObject() // end multipoint object
    }

    @Throws(IOException::class)
    private fun writeMultipointProperties(
        project: ModelProject,
        jsonWriter: JsonWriter, multipoint: ModelMultipoint,
        template: ModelColumnsTemplate, multipointType: Int
    ) {
        // Columns come straight from the template's visible polyline or polygon column lists, with
        // labels paired to row values by index.
        jsonWriter.beginObject()//start properties obj
        val keys: ArrayList<String>
        val rowData: ArrayList<String>
        if (multipointType == 0) {
            keys = template.visiblePolylineColumns
            rowData = ColumnsUtil.getPolylineRowData(multipoint, project.spatialReference, keys)
        } else {
            keys = template.visiblePolygonColumns
            rowData = ColumnsUtil.getPolygonRowData(multipoint, project.spatialReference, keys)
        }
        val headers = ColumnsUtil.trimHeaders(ColumnsUtil.convertKeysToLabels(keys))
        for (i in headers.indices) {
            jsonWriter.name(headers[i]).value(rowData[i])
        }
        jsonWriter.endObject() // end properties obj
    }

    @Throws(IOException::class)
    private fun writeMultipointGeometry(
        jsonWriter: JsonWriter,
        multipoint: ModelMultipoint, multipointType: Int, storageManager: StorageManager
    ) {
        jsonWriter.beginObject() // start geometry object
        // Type 0 gives a LineString; any other type gives a Polygon.
        if (multipointType == 0) {
            jsonWriter.name("type").value("LineString")
        } else {
            jsonWriter.name("type").value("Polygon")
        }
        jsonWriter.name("coordinates")
        jsonWriter.beginArray() // start coordinates array
        // A Polygon's coordinates are an array of rings, so an extra level wraps the positions:
        // [[[x,y,z],...]] instead of [[x,y,z],...].
        if (multipointType == 1) {
            jsonWriter.beginArray()
        }
        // Positions follow the order in which this lookup returns the points.
        val pointList = storageManager.project.getPointsByIds(
            multipoint.pointIDs, true
        )
        pointList.forEach {
            jsonWriter.beginArray()
            jsonWriter.value(it.lon)
            jsonWriter.value(it.lat)
            jsonWriter.value(it.height)
            jsonWriter.endArray()
        }
        // GeoJSON rings must end where they start, so the first position is repeated: a triangle
        // A, B, C is written as A, B, C, A. The type filter in createMultipointLayerFile lets only
        // polygons with at least three IDs reach here.
        if (multipointType == 1) {
            //closing first point when its a polygon
            jsonWriter.beginArray()
            jsonWriter.value(pointList[0].lon)
            jsonWriter.value(pointList[0].lat)
            jsonWriter.value(pointList[0].height)
            jsonWriter.endArray()
            // Closes the ring array opened for polygons above, before the outer coordinates array
            // is closed.
            jsonWriter.endArray()
        }
        jsonWriter.endArray() // end coordinates array
        jsonWriter.endObject() // end geometry object
    }
}
