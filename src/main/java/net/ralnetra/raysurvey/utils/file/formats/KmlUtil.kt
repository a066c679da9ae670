/*
 * Writes project survey data as KML 2.2 XML to a writer supplied by the caller, with one Placemark
 * per point or per polyline or polygon. Each public export first picks its records: if selected
 * ids are given they win, otherwise it runs a filtered, sorted query with no practical limit. It
 * sets the progress dialog's maximum to the record count, opens the kml and Document elements in
 * the KML namespace, and writes each placemark through the private helpers. It then closes the
 * elements in reverse order. Each placemark has a name, a plain-text description made of 'Label:
 * value' lines built from the column template, and a geometry element.
 */
package net.ralnetra.raysurvey.utils.file.formats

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

/**
 * Stateless, because each export creates its own XmlSerializer, so calls share nothing.
 */
object KmlUtil {

    const val EXT = "KML"

    fun createPointLayerFile(
        project: ModelProject,
        outputStreamWriter: OutputStreamWriter,
        callback: CustomProgressDialog,
        template: ModelColumnsTemplate,
        filterByName: String?,
        filterByClass: PointClass?,
        sortBy: Int,
        selectedItems: List<Long>,
        storageManager: StorageManager
    ) {

        // When any ids are selected, the name and class filters are ignored and only those points
        // are exported, in sortBy order.
        val temp =
            if (selectedItems.isNotEmpty()) {
                storageManager.project.getPointsByIds(
                    selectedItems,
                    false,
                    sortBy
                )
            } else{
                // Passing Integer.MAX_VALUE as the limit makes the query return every matching
                // point instead of one page.
                storageManager.project.getPointsWithOrder(
                    filterByName,
                    filterByClass,
                    limit = Integer.MAX_VALUE,
                    sortBy = sortBy
                )
            }
        callback.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        // The bar's maximum is the number of records fetched, for example 250 points gives a
        // maximum of 250.
        callback.max = temp.size
        try {
            val serializer: XmlSerializer = Xml.newSerializer()
            // The caller's writer receives the XML and is not closed here, so the caller keeps
            // ownership of it.
            serializer.setOutput(outputStreamWriter)
            serializer.startDocument("UTF-8", null)
            // Binding the empty prefix makes the KML namespace the default, so the root and the
            // child tags started with a null namespace are written without a prefix.
            serializer.setPrefix("", "http://www.opengis.net/kml/2.2")

            //KML
            serializer.startTag("http://www.opengis.net/kml/2.2", "kml")

            //Document
            serializer.startTag(null, "Document")
            for (projectPoint in temp) {
                writePointPlacemark(project, serializer, projectPoint, template)
            }
            serializer.endTag(null, "Document")
            serializer.endTag("http://www.opengis.net/kml/2.2", "kml")
            serializer.endDocument()
        } catch (e: IOException) {
            // The error is logged and then rethrown, so the caller sees write failures.
            Timber.e(e)
            throw e
        }
    }

    private fun writePointPlacemark(
        project: ModelProject,
        serializer: XmlSerializer,
        point: ModelPoint,
        template: ModelColumnsTemplate
    ) {
        // The description is built in memory first so that it can be written as a single text
        // node, which the serializer escapes.
        val description = StringWriter()
        val writer = PrintWriter(description)
        val colKeys =
            ColumnsUtil.getPointHeaderData(template)
        val colLabels =
            ColumnsUtil.convertKeysToLabels(
                colKeys
            )
        val colItems =
            ColumnsUtil.getPointRowData(
                point,
                true,
                project.spatialReference,
                colKeys
            )
        val modHeaders =
            ColumnsUtil.trimHeaders(
                colLabels
            )
        // Headers and values are paired by index, one line each, so header Code with value TREE
        // gives 'Code: TREE'. The loop counts the trimmed headers, so colItems needs at least that
        // many entries.
        for (i in modHeaders.indices) {
            writer.println(modHeaders[i] + ": " + colItems[i])
        }
        serializer.startTag(null, "Placemark")
        serializer.startTag(null, "name")
        serializer.text(point.name)
        serializer.endTag(null, "name")
        serializer.startTag(null, "description")
        serializer.text(description.toString())
        serializer.endTag(null, "description")
        writePoint(serializer, point)
        serializer.endTag(null, "Placemark")
    }

    private fun writePoint(serializer: XmlSerializer, point: ModelPoint) {
        serializer.startTag(null, "Point")
        serializer.startTag(null, "coordinates")
        // KML orders a coordinate as longitude, latitude, altitude, so lon 12.5, lat 45.1 and
        // height 100.0 give '12.5,45.1,100.0'.
        serializer.text(point.lon.toString() + "," + point.lat + "," + point.height)
        serializer.endTag(null, "coordinates")
        serializer.endTag(null, "Point")
    }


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

        // multipointType 0 exports polylines, anything else polygons
        val temp =
            if (selectedItems.isNotEmpty()) {
                // Selected ids override both the type choice and the name filter, so the result
                // can mix lines and polygons.
                storageManager.project.getAllMultipoints(
                    selectedItems
                )
            } else if (multipointType == 0) {
                storageManager.project.getPolylinesByOrder(
                    filterByName,
                    limit = Integer.MAX_VALUE,
                    sortBy = sortBy
                )
            } else {
                storageManager.project.getPolygonsByOrder(
                    filterByName,
                    limit = Integer.MAX_VALUE,
                    sortBy = sortBy
                )
            }

        callback.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        callback.max = temp.size
        try {
            val serializer: XmlSerializer = Xml.newSerializer()
            serializer.setOutput(outputStreamWriter)
            serializer.startDocument("UTF-8", null)
            serializer.setPrefix("", "http://www.opengis.net/kml/2.2")

            //KML
            serializer.startTag("http://www.opengis.net/kml/2.2", "kml")

            //Document
            serializer.startTag(null, "Document")

            for (multipoint in temp) {
                // Skip lines (type 0) with fewer than 2 points and polygons (type 1) with fewer than 3
                if ((multipoint.type == 0 && multipoint.pointIDs.size < 2) ||
                    (multipoint.type == 1 && multipoint.pointIDs.size < 3)
                ) {
                    continue
                }
                // Columns follow the requested multipointType, while the geometry follows each
                // record's own type.
                writeMultipointPlacemark(
                    project,
                    serializer,
                    multipoint,
                    template,
                    multipointType,
                    storageManager
                )
            }
            serializer.endTag(null, "Document")
            serializer.endTag("http://www.opengis.net/kml/2.2", "kml")
            serializer.endDocument()
        } catch (e: IOException) {
            // Unlike the point export, this function only logs a write failure and returns
            // normally.
            Timber.e(e)
        }
    }

    private fun writeMultipointPlacemark(
        project: ModelProject,
        serializer: XmlSerializer,
        multipoint: ModelMultipoint,
        template: ModelColumnsTemplate,
        multipointType: Int,
        storageManager: StorageManager
    ) {
        val description = StringWriter()
        val writer = PrintWriter(description)

        val colKeys: ArrayList<String>
        val colItems: ArrayList<String>
        // multipointType 0 selects the visible polyline columns and row values, and any other
        // value selects the polygon ones.
        if (multipointType == 0) {
            colKeys = template.visiblePolylineColumns
            colItems = ColumnsUtil.getPolylineRowData(
                multipoint, project.spatialReference, colKeys
            )
        } else {
            colKeys = template.visiblePolygonColumns
            colItems = ColumnsUtil.getPolygonRowData(
                multipoint, project.spatialReference, colKeys
            )
        }
        val colLabels = ColumnsUtil.convertKeysToLabels(
            colKeys
        )
        val modHeaders = ColumnsUtil.trimHeaders(
            colLabels
        )
        // Each line pairs the trimmed label at index i with the value at the same index.
        for (i in modHeaders.indices) {
            writer.println(modHeaders[i] + ": " + colItems[i])
        }
        serializer.startTag(null, "Placemark")
        serializer.startTag(null, "name")
        serializer.text(multipoint.name)
        serializer.endTag(null, "name")
        serializer.startTag(null, "description")
        serializer.text(description.toString())
        serializer.endTag(null, "description")
        writeMultipoint(serializer, multipoint, storageManager)
        serializer.endTag(null, "Placemark")
    }

    private fun writeMultipoint(
        serializer: XmlSerializer,
        multipoint: ModelMultipoint,
        storageManager: StorageManager
    ) {
        //LINESTRING Tag (type 0), otherwise Polygon
        if (multipoint.type == 0) {
            // Polygons are nested as Polygon, outerBoundaryIs, LinearRing, while lines use a bare
            // LineString. The closing tags below must mirror this nesting in reverse for the XML
            // to be well formed.
            serializer.startTag(null, "LineString")
        } else {
            serializer.startTag(null, "Polygon")
            serializer.startTag(null, "outerBoundaryIs")
            serializer.startTag(null, "LinearRing")
        }

        //Coordinates Tag
        serializer.startTag(null, "coordinates")

        //Writing Coordinates
        val pointList = storageManager.project.getPointsByIds(multipoint.pointIDs, true)
        for (point in pointList) {
            // Each vertex is written as 'lon,lat,height' followed by a space and a newline,
            // because KML separates coordinate tuples with whitespace.
            serializer.text(point.lon.toString() + "," + point.lat + "," + point.height + " \n")
        }
        // Close the polygon ring by repeating the first point
        if (multipoint.type == 1) {
            // With points A, B and C the ring is written A B C A, because KML requires a
            // LinearRing's last coordinate to equal its first.
            val point = pointList[0]
            serializer.text(point.lon.toString() + "," + point.lat + "," + point.height + " \n")
        }

        //Closing Coordinates Tag
        serializer.endTag(null, "coordinates")

        //Closing LINESTRING or Polygon Tag
        if (multipoint.type == 0) {
            serializer.endTag(null, "LineString")
        } else {
            serializer.endTag(null, "LinearRing")
            serializer.endTag(null, "outerBoundaryIs")
            serializer.endTag(null, "Polygon")
        }
    }
}
