/*
 * Exports survey points, polylines and polygons from the project store as KML documents written to
 * a caller-supplied writer. Each public entry point loads its items, sets the progress dialog's
 * style and maximum, then streams one XML document through an XmlSerializer. Each item becomes a
 * Placemark whose name is the item name and whose description holds one "Label: value" line per
 * visible template column. The private helpers then add the geometry: a Point for single points,
 * and a LineString or a Polygon ring for multipoints.
 */
package net.ralnetra.raysurvey.files.exports

import android.app.ProgressDialog
import android.util.Xml

import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter

import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog

import org.xmlpull.v1.XmlSerializer

import timber.log.Timber

object KmlUtil {

    const val EXT = "KML"

    /**
     * Writes one Placemark per point. An explicit selection of ids takes priority over the name,
     * class and quick-code filters; sortBy is passed to either query.
     */
    fun createPointLayerFile(
        project: ModelProject,
        outputStreamWriter: OutputStreamWriter,
        callback: CustomProgressDialog,
        template: ModelColumnsTemplate,
        filterByName: String?,
        filterByClass: PointClass?, filterByQuickCode: Boolean,
        sortBy: Int,
        selectedItems: List<Long>,
        storageManager: StorageManager
    ) {

        val points: List<ModelPoint> = if (selectedItems.isNotEmpty()) {
            storageManager.project.getPointsByIds(selectedItems, false, sortBy)
        } else {
            // Int.MAX_VALUE as the limit means every point that passes the filters is exported.
            storageManager.project.getPointsWithOrder(
                filterByName, filterByClass, filterByQuickCode,
                limit = Int.MAX_VALUE, sortBy = sortBy
            )
        }

        // The dialog's maximum is the number of items to export, so it must be set after the list
        // is loaded.
        callback.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        callback.setMax(points.size)

        try {
            val serializer = Xml.newSerializer()
            serializer.setOutput(outputStreamWriter)
            serializer.startDocument("UTF-8", null)
            // Binding the KML namespace to the empty prefix makes it the default namespace. The
            // root then appears as a plain kml element, and the un-namespaced child tags below sit
            // inside it.
            serializer.setPrefix("", "http://www.opengis.net/kml/2.2")
            serializer.startTag("http://www.opengis.net/kml/2.2", "kml")
            serializer.startTag(null, "Document")

            points.forEach {
                writePointPlacemark(project, serializer, it, template)
            }

            serializer.endTag(null, "Document")
            serializer.endTag("http://www.opengis.net/kml/2.2", "kml")
            serializer.endDocument()
        } catch (ioException: IOException) {
            Timber.e(ioException)
            throw ioException
        }
    }

    /**
     * Builds the description text in memory first, because the serializer must receive it as one
     * text node between the description tags.
     */
    private fun writePointPlacemark(
        project: ModelProject,
        serializer: XmlSerializer,
        point: ModelPoint,
        template: ModelColumnsTemplate
    ) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)

        // The headers taken from the template decide both which columns appear and their order;
        // the row data is requested with the same headers so that index i lines up in both lists.
        val headers = ColumnsUtil.getPointHeaderData(template)
        val headerLabels = ColumnsUtil.convertKeysToLabels(headers)
        val data = ColumnsUtil.getPointRowData(
            point,
            true,
            project.spatialReference,
            headers
        )
        val trimmedHeaders = ColumnsUtil.trimHeaders(headerLabels)
        // The loop runs over the trimmed labels, so data must have at least as many entries as
        // there are labels.
        for (i in trimmedHeaders.indices) {
            // For example, a label "Name" and a value "P1" produce the line "Name: P1"; println
            // ends each line with the platform line separator.
            val s = "${trimmedHeaders[i]}: ${data[i]}"
            pw.println(s)
        }

        serializer.startTag(null, "Placemark")
        serializer.startTag(null, "name")
        // serializer.text escapes XML special characters, so names containing & or < stay
        // well-formed.
        serializer.text(point.name)
        serializer.endTag(null, "name")

        serializer.startTag(null, "description")
        serializer.text(sw.toString())
        serializer.endTag(null, "description")

        writePoint(serializer, point)
        serializer.endTag(null, "Placemark")
    }

    /**
     * KML tuples are longitude first, then latitude, then height. For example lon 24.1, lat 56.9
     * and height 12.0 are written as "24.1,56.9,12.0".
     */
    private fun writePoint(serializer: XmlSerializer, point: ModelPoint) {
        serializer.startTag(null, "Point")
        serializer.startTag(null, "coordinates")
        serializer.text("${point.lon},${point.lat},${point.height}")
        serializer.endTag(null, "coordinates")
        serializer.endTag(null, "Point")
    }

    /**
     * multipointType 0 selects polylines and any other value selects polygons, both for the query
     * and for the description columns.
     */
    fun createMultipointLayerFile(
        project: ModelProject,
        outputStreamWriter: OutputStreamWriter?,
        callback: CustomProgressDialog,
        template: ModelColumnsTemplate,
        multipointType: Int,
        filterByName: String?,
        sortBy: Int,
        selectedItems: List<Long>,
        storageManager: StorageManager
    ) {
        // A non-empty selection overrides the name filter and sort, so the list can mix
        // polylines and polygons; the loop below skips those of the other type.
        val multipoints: List<ModelMultipoint> = if (selectedItems.isNotEmpty()) {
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
        callback.setMax(multipoints.size)

        try {
            val serializer = Xml.newSerializer()
            serializer.setOutput(outputStreamWriter)
            serializer.startDocument("UTF-8", null)
            serializer.setPrefix("", "http://www.opengis.net/kml/2.2")
            serializer.startTag("http://www.opengis.net/kml/2.2", "kml")

            serializer.startTag(null, "Document")

            multipoints.forEach {
                // Skip items of the other type, polylines with fewer than 2 points and polygons with fewer than 3
                if (((it.type == 0) != (multipointType == 0)) || (it.type == 0 && it.pointIDs.size < 2) || (it.type == 1 && it.pointIDs.size < 3)) {
                    // For example, a polygon (type 1) in a polyline export gives false != true,
                    // which is true, so the item is skipped. A polyline with a single point id is
                    // also skipped.
                    return@forEach
                }
                writeMultipointPlacemark(
                    project,
                    serializer,
                    it,
                    template,
                    multipointType,
                    storageManager
                )
            }

            serializer.endTag(null, "Document")
            serializer.endTag("http://www.opengis.net/kml/2.2", "kml")
            serializer.endDocument()
        } catch (ioException: IOException) {
            Timber.e(ioException)
            throw ioException
        }
    }

    /**
     * Same description layout as point placemarks, but the columns come from the template's
     * visible polyline or polygon lists instead of the point header data.
     */
    private fun writeMultipointPlacemark(
        project: ModelProject,
        serializer: XmlSerializer,
        multipoint: ModelMultipoint,
        template: ModelColumnsTemplate,
        multipointType: Int,
        storageManager: StorageManager
    ) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)

        val headers: ArrayList<String>
        val data: ArrayList<String>
        // Columns follow the requested multipointType, while the geometry written below follows
        // each item's own type; items of the other type are skipped before this call.
        if (multipointType == 0) {
            headers = template.visiblePolylineColumns
            data = ColumnsUtil.getPolylineRowData(
                multipoint,
                project.spatialReference,
                headers
            )
        } else {
            headers = template.visiblePolygonColumns
            data = ColumnsUtil.getPolygonRowData(
                multipoint,
                project.spatialReference,
                headers
            )
        }
        // Keys are converted to labels only after the column list is chosen, so the labels match
        // the order used for the row data.
        val headerLabels = ColumnsUtil.convertKeysToLabels(headers)
        val trimmedHeaders = ColumnsUtil.trimHeaders(headerLabels)
        for (i in trimmedHeaders.indices) {
            val s = "${trimmedHeaders[i]}: ${data[i]}"
            pw.println(s)
        }

        serializer.startTag(null, "Placemark")
        serializer.startTag(null, "name")
        serializer.text(multipoint.name)
        serializer.endTag(null, "name")

        serializer.startTag(null, "description")
        serializer.text(sw.toString())
        serializer.endTag(null, "description")

        writeMultipoint(serializer, multipoint, storageManager)
        serializer.endTag(null, "Placemark")
    }

    /**
     * Opens the geometry wrapper that matches the item's own type: a bare LineString for type 0,
     * otherwise Polygon > outerBoundaryIs > LinearRing. The closing tags at the end mirror this
     * nesting in reverse.
     */
    private fun writeMultipoint(
        serializer: XmlSerializer,
        multipoint: ModelMultipoint,
        storageManager: StorageManager
    ) {
        if (multipoint.type == 0) {
            serializer.startTag(null, "LineString")
        } else {
            serializer.startTag(null, "Polygon")
            serializer.startTag(null, "outerBoundaryIs")
            serializer.startTag(null, "LinearRing")
        }
        serializer.startTag(null, "coordinates")
        val points =
            storageManager.project.getPointsByIds(multipoint.pointIDs, true)
        for (point in points) {
            // Each tuple is followed by a space and a newline; KML separates coordinate tuples by
            // whitespace, so the trailing separator after the last tuple is harmless.
            serializer.text("${point.lon},${point.lat},${point.height} \n")
        }
        // A polygon ring is closed by repeating its first point
        if (multipoint.type == 1) {
            // For points A, B and C, the ring is written as A B C A, so its last tuple equals its
            // first.
            val point = points[0]
            serializer.text("${point.lon},${point.lat},${point.height} \n")
        }
        serializer.endTag(null, "coordinates")
        if (multipoint.type == 0) {
            serializer.endTag(null, "LineString")
        } else {
            serializer.endTag(null, "LinearRing")
            serializer.endTag(null, "outerBoundaryIs")
            serializer.endTag(null, "Polygon")
        }
    }
}
