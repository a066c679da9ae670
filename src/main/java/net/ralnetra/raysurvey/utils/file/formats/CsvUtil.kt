/*
 * Writes a project's points as comma-separated text, with a header row built from a columns
 * template, and can replace each point's coordinates with corrected values first.
 * createPointLayerFile picks the points, sets the progress dialog's maximum to their count and
 * advances it once for each row written. When modifyItem is set, the Easting/Northing header
 * labels are renamed and every point goes through Corrections.modifyPoints, with the results
 * copied back onto the ModelPoint objects before any row is built. The correction result is
 * returned, or null when no correction was requested.
 */
package net.ralnetra.raysurvey.utils.file.formats

import android.app.ProgressDialog
import android.text.TextUtils
import java.io.OutputStreamWriter
import java.io.PrintWriter
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog

object CsvUtil {

    const val EXT = "CSV"
    const val TXT_EXT = "TXT"

    fun createPointLayerFile(
        project: ModelProject, outputStreamWriter: OutputStreamWriter,
        callback: CustomProgressDialog,
        template: ModelColumnsTemplate, filterByName: String?, filterByClass: PointClass?,
        sortBy: Int, selectedItems: List<Long>, modifyItem: Boolean,
        modelPoint: ModelPoint?, storage: StorageManager
    ): Corrections.ModifiedResult? {
        var modifiedResult: Corrections.ModifiedResult? = null
        val pw = PrintWriter(outputStreamWriter)
        // A non-empty selectedItems list takes precedence, and the name and class filters are then
        // ignored; Int.MAX_VALUE as limit lifts any row cap.
        val pointList = if (selectedItems.isNotEmpty()) {
            storage.project.getPointsByIds(selectedItems, false, sortBy)
        } else {
            storage.project.getPointsWithOrder(
                filterByName, filterByClass,
                limit = Int.MAX_VALUE, sortBy = sortBy
            )
        }
        callback.style = ProgressDialog.STYLE_HORIZONTAL
        callback.max = pointList.size
        // Rows are built from these raw keys while only the header labels get renamed and trimmed,
        // so both lists must keep the same column order.
        val keys: ArrayList<String> = ColumnsUtil.getPointHeaderData(template)
        var headers: ArrayList<String> = ColumnsUtil.convertKeysToLabels(keys)
        // Substring replacement, so any label containing the words changes: "Easting" becomes
        // "Modified-Easting", and "Northing" becomes "Modified-Northing".
        if (modifyItem) {
            val modifiedHeaders = ArrayList<String>()
            headers.forEach {
                modifiedHeaders.add(
                    it.replace(
                        "Easting", "Modified-Easting"
                    ).replace("Northing", "Modified-Northing")
                )
            }
            headers = modifiedHeaders
        }
        headers = ColumnsUtil.trimHeaders(headers)
        if (modifyItem) {
            val geoPointList = ArrayList<GeoPoint>()
            pointList.forEach {
                geoPointList.add(
                    GeoPoint(it.lon, it.lat, it.height)
                )
            }
            // With a reference point, the correction is anchored at that point and uses a combined
            // scale factor for the project's UTM zone; without one, the shorter overload is used.
            val modifiedRes: Pair<List<GeoPoint>, Corrections.ModifiedResult?> = if (modelPoint != null) {
                val origin = GeoPoint(modelPoint.lon, modelPoint.lat, modelPoint.height)
                val csf = Corrections.combinedScaleFactor(
                    origin, MapUtils().getUtmZoneNumberById(project.spatialReference)
                )
                Corrections.modifyPoints(
                    geoPointList,
                    UTMZone.findZoneByUtmWKId(storage.project.spatialReference),
                    storage.project.spatialReference, origin, csf
                )
            } else {
                Corrections.modifyPoints(
                    geoPointList,
                    UTMZone.findZoneByUtmWKId(storage.project.spatialReference),
                    storage.project.spatialReference
                )
            }
            val modifiedGeoPointList = modifiedRes.first
            // Corrected points are matched to the originals by index, so modifyPoints must return
            // them in input order and at least as many; the ModelPoint objects are changed in
            // place.
            pointList.forEachIndexed { i, point ->
                point.lat = modifiedGeoPointList[i].lat
                point.lon = modifiedGeoPointList[i].lon
                point.height = modifiedGeoPointList[i].height
            }
            modifiedResult = modifiedRes.second
        }
        // Fields are joined as-is with no quoting or escaping, and every line ends in CRLF.
        pw.print(TextUtils.join(",", headers).plus("\r\n"))
        pointList.forEach { point ->
            val rowData: ArrayList<String> = ColumnsUtil.getPointRowData(
                point, true, project.spatialReference, keys
            )
            pw.print(TextUtils.join(",", rowData).plus("\r\n"))
            // One step per row, matching the maximum set from pointList.size above.
            callback.update(null, true)
        }
        return modifiedResult
    }

}
