/*
 * Writes a project's survey points, polylines and polygons as delimited text rows ending in CRLF.
 * Each export turns a column template into header keys through ColumnsUtil and turns those keys
 * into trimmed labels. It formats every record with the matching row function and reports progress
 * to a CustomProgressDialog, whose maximum is set to the record count before any row is written.
 * Point exports can first pass their points through modifyPoint, which overwrites each point's
 * lat, lon and height with corrected values. In that case the Easting and Northing labels are
 * renamed to match. The file-based exports delete the output file and log the exception if writing
 * fails.
 */
package net.ralnetra.raysurvey.files.exports

import android.app.ProgressDialog
import android.text.TextUtils

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.nio.charset.StandardCharsets

import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs

import timber.log.Timber

object CsvUtil {

    /**
     * Upper-case extension strings with no leading dot.
     */
    const val EXT = "CSV"
    const val TXT_EXT = "TXT"

    /**
     * Writes point rows into a writer the caller supplies, always separated by commas, and returns
     * the correction result when modifyItem is set, otherwise null. It neither flushes nor closes
     * the writer, so the caller must flush or close outputStreamWriter for the rows to reach their
     * destination. Exceptions are not caught here.
     */
    fun createPointLayerFile(
        project: ModelProject,
        outputStreamWriter: OutputStreamWriter,
        callback: CustomProgressDialog,
        template: ModelColumnsTemplate,
        filterByName: String?,
        filterByClass: PointClass?,
        filterByQuickCode: Boolean,
        sortBy: Int,
        selectedItems: List<Long>,
        modifyItem: Boolean,
        modelPoint: ModelPoint?,
        storage: StorageManager,
        includesHeader: Boolean
    ): Corrections.ModifiedResult? {
        val exportedPointPrintWriter = PrintWriter(outputStreamWriter)
        // A non-empty selectedItems list takes precedence: the name, class and quick-code filters
        // are then ignored, and only sortBy still shapes the result.
        var points: ArrayList<ModelPoint> = if (selectedItems.isNotEmpty()) {
            storage.project.getPointsByIds(selectedItems, false, sortBy)
        } else {
            storage.project.getPointsWithOrder(
                filterByName,
                filterByClass,
                filterByQuickCode,
                "-1",
                Int.MAX_VALUE,
                sortBy
            )
        }
        callback.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        // The maximum is the point count because the loop below calls update once per written row.
        callback.setMax(points.size)
        // The header keys are needed even when includesHeader is false, because they also decide
        // which columns each row contains and in what order.
        val headerData = ColumnsUtil.getPointHeaderData(template)
        val headers = if (includesHeader) {
            var headers = ColumnsUtil.convertKeysToLabels(headerData)
            if (modifyItem) {
                val strList = ArrayList<String>()
                // Any label containing these substrings is renamed. For example, "Easting (m)"
                // becomes "Modified-Easting (m)", so the header matches the corrected coordinates
                // written below.
                for (header in headers) {
                    strList.add(
                        header.replace("Easting", "Modified-Easting")
                            .replace("Northing", "Modified-Northing")
                    )
                }
                headers = strList
            }
            ColumnsUtil.trimHeaders(headers)
        } else
            null
        // The correction runs before anything is written, so every row carries the modified
        // coordinates. A null modelPoint selects the correction path that has no base point.
        val modifiedResult: Corrections.ModifiedResult? = if (modifyItem) {
            val pointsAndModifiedResult = modifyPoint(modelPoint, points, storage)
            // The cast holds because modifyPoint returns the same list instance it was given, and
            // that list is the ArrayList loaded above.
            points = pointsAndModifiedResult.first as ArrayList<ModelPoint>
            pointsAndModifiedResult.second
        } else
            null
        if (headers != null)
            // The header row goes out first and only once. It uses the same comma separator as the
            // data rows, so the columns line up.
            exportedPointPrintWriter.print(
                TextUtils.join(
                    ",",
                    headers
                ) + "\r\n"
            )
        for (point in points) {
            val pointData =
                ColumnsUtil.getPointRowData(
                    point,
                    true,
                    project.spatialReference,
                    headerData
                )
            exportedPointPrintWriter.print(
                TextUtils.join(
                    ",",
                    pointData
                ) + "\r\n"
            )
            callback.update(null, true)
        }

        return modifiedResult
    }

    /**
     * Exports every point of the project, ignoring any selection or filters, in the order stored
     * under the "data_sort_by" preference. The Boolean in the result is false when writing failed.
     * Note that corrections are applied to the in-memory points before the file is opened, so the
     * points are already modified even if writing then fails.
     */
    fun exportPointsToFile(
        project: ModelProject,
        file: File,
        dialog: CustomProgressDialog,
        template: ModelColumnsTemplate,
        modifyItem: Boolean,
        modelPoint: ModelPoint?,
        storage: StorageManager,
        delimiter: String,
        includesHeader: Boolean = true
    ): Pair<Corrections.ModifiedResult?, Boolean> {
        var exportedPointPrintWriter: PrintWriter?
        var fot: FileOutputStream? = null
        var pointOutWriter: OutputStreamWriter? = null
        var done = true
        var points: ArrayList<ModelPoint> = storage.project.getPointsWithOrder(
            "",
            null,
            false,
            "-1",
            -1,
            Prefs.getInt("data_sort_by")
        )
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setMax(points.size)
        val headerData = ColumnsUtil.getPointHeaderData(template)
        val headers = if (includesHeader) {
            var headers = ColumnsUtil.convertKeysToLabels(headerData)
            if (modifyItem) {
                val strList = ArrayList<String>()
                for (header in headers) {
                    strList.add(
                        header.replace("Easting", "Modified-Easting")
                            .replace("Northing", "Modified-Northing")
                    )
                }
                headers = strList
            }
            ColumnsUtil.trimHeaders(headers)
        } else
            null
        val modifiedResult: Corrections.ModifiedResult? = if (modifyItem) {
            val pointsAndModifiedResult = modifyPoint(modelPoint, points, storage)
            points = pointsAndModifiedResult.first as ArrayList<ModelPoint>
            pointsAndModifiedResult.second
        } else
            null
        try {
            // Opening a FileOutputStream truncates any existing file at this path, so an earlier
            // export to the same file is replaced.
            fot = FileOutputStream(file)
            pointOutWriter = OutputStreamWriter(fot, StandardCharsets.UTF_8)
            exportedPointPrintWriter = PrintWriter(pointOutWriter)
            if (headers != null)
                exportedPointPrintWriter.print(
                    TextUtils.join(
                        delimiter,
                        headers
                    ) + "\r\n"
                )
            for (point in points) {
                val pointData =
                    ColumnsUtil.getPointRowData(
                        point,
                        true,
                        project.spatialReference,
                        headerData
                    )
                exportedPointPrintWriter.print(
                    TextUtils.join(
                        delimiter,
                        pointData
                    ) + "\r\n"
                )
                dialog.update(null, true)
            }
            fot.flush()
            // Flushing the writer pushes its encoded characters down to the file stream. An
            // IOException raised here is handled by the catch below like any other write failure.
            pointOutWriter.flush()
        } catch (e: Exception) {
            // Removing the file on failure means the caller never finds a half-written export;
            // done carries the failure back to the caller.
            done = false
            if (file.exists()) {
                file.delete()
            }
            Timber.e(e)
        } finally {
            try {
                // Closing the outer writer also closes fot, which is why fot is not closed
                // separately. A failure while closing is only logged and does not change done.
                pointOutWriter?.close()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        return Pair(modifiedResult, done)
    }

    /**
     * Writes one header row and then one row per polyline, with no coordinate correction. It
     * returns nothing, so a failed export shows only through the log and the missing file.
     */
    fun exportLinesToFile(
        project: ModelProject,
        file: File,
        template: ModelColumnsTemplate,
        dialog: CustomProgressDialog,
        lines: List<ModelMultipoint>,
        delimiter: String
    ) {
        // The polyline header keys drive both the label row and the content of each
        // getPolylineRowData row, so both come from this single list.
        val headerData = ColumnsUtil.getPolyLineHeaderData(template)
        val headers = ColumnsUtil.convertKeysToLabels(headerData)
        val headersTrimmed = ColumnsUtil.trimHeaders(headers)
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setMax(lines.size)
        var out: FileOutputStream? = null
        var fot: OutputStreamWriter? = null
        try {
            out = FileOutputStream(file)
            fot = OutputStreamWriter(out, StandardCharsets.UTF_8)
            val exportedPolylinePrintWriter = PrintWriter(fot)
            exportedPolylinePrintWriter.print(TextUtils.join(delimiter, headersTrimmed) + "\r\n")

            for (line in lines) {
                val csvData =
                    ColumnsUtil.getPolylineRowData(
                        line,
                        project.spatialReference,
                        headerData
                    )
                exportedPolylinePrintWriter.print(TextUtils.join(delimiter, csvData) + "\r\n")
                dialog.update(null, true)
            }
            out.flush()
            fot.flush()
        } catch (e: Exception) {
            // A partial file is deleted so that a failed export leaves nothing behind at this
            // path.
            if (file.exists()) {
                file.delete()
            }
            Timber.e(e)
        } finally {
            try {
                fot?.close()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Same flow as exportLinesToFile, but it uses the polygon header keys and the polygon row
     * function.
     */
    fun exportAreasToFile(
        project: ModelProject,
        file: File,
        template: ModelColumnsTemplate,
        dialog: CustomProgressDialog,
        areas: List<ModelMultipoint>,
        delimiter: String
    ) {
        val headerData = ColumnsUtil.getPolygonHeaderData(template)
        val headers = ColumnsUtil.convertKeysToLabels(headerData)
        val headersTrimmed = ColumnsUtil.trimHeaders(headers)
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setMax(areas.size)
        var out: FileOutputStream? = null
        var fot: OutputStreamWriter? = null
        try {
            out = FileOutputStream(file)
            fot = OutputStreamWriter(out, StandardCharsets.UTF_8)
            val exportedPolylinePrintWriter = PrintWriter(fot)
            exportedPolylinePrintWriter.print(TextUtils.join(delimiter, headersTrimmed) + "\r\n")

            for (line in areas) {
                val csvData =
                    ColumnsUtil.getPolygonRowData(
                        line,
                        project.spatialReference,
                        headerData
                    )
                exportedPolylinePrintWriter.print(TextUtils.join(delimiter, csvData) + "\r\n")
                dialog.update(null, true)
            }
            out.flush()
            fot.flush()
        } catch (e: Exception) {
            if (file.exists()) {
                file.delete()
            }
            Timber.e(e)
        } finally {
            try {
                fot?.close()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Writes exactly the points it is given, in their given order, with no correction and no
     * storage query. The header row is optional here.
     */
    fun exportMultiPointPointsToFile(
        project: ModelProject,
        file: File,
        dialog: CustomProgressDialog,
        template: ModelColumnsTemplate,
        points: List<ModelPoint>,
        delimiter: String,
        includesHeader: Boolean
    ) {
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setMax(points.size)
        val headerData = ColumnsUtil.getPointHeaderData(template)
        val headers = if (includesHeader) {
            val headers = ColumnsUtil.convertKeysToLabels(headerData)
            ColumnsUtil.trimHeaders(headers)
        } else
            null
        var out: FileOutputStream? = null
        var fot: OutputStreamWriter? = null
        try {
            out = FileOutputStream(file)
            fot = OutputStreamWriter(out, StandardCharsets.UTF_8)
            val exportedPointPrintWriter = PrintWriter(fot)
            // headers is null only when includesHeader is false, and in that case the file starts
            // directly with data rows.
            if (headers != null)
                exportedPointPrintWriter.print(
                    TextUtils.join(
                        delimiter,
                        headers
                    ) + "\r\n"
                )
            for (point in points) {
                val pointData =
                    ColumnsUtil.getPointRowData(
                        point,
                        true,
                        project.spatialReference,
                        headerData
                    )
                exportedPointPrintWriter.print(
                    TextUtils.join(
                        delimiter,
                        pointData
                    ) + "\r\n"
                )
                dialog.update(null, true)
            }
            out.flush()
            fot.flush()
        } catch (e: Exception) {
            if (file.exists()) {
                file.delete()
            }
            Timber.e(e)
        } finally {
            try {
                fot?.close()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    // Applies the project's UTM corrections to the given points in place and
    // returns the same list together with the correction result.
    private fun modifyPoint(
        modelPoint: ModelPoint?, points: List<ModelPoint>,
        storageManager: StorageManager
    ): Pair<List<ModelPoint>, Corrections.ModifiedResult?> {
        // GeoPoint takes lon as x and lat as y. The loop below reads the values back with the same
        // mapping, and geoPoints keeps the same order as points.
        val geoPoints = ArrayList<GeoPoint>()
        for (point in points) {
            geoPoints.add(GeoPoint(point.lon, point.lat, point.height))
        }
        // With a base point, a combined scale factor is derived from that point and the project's
        // UTM zone number, then passed on. Without a base point, the shorter modifyPoints overload
        // is used.
        val modifiedResult = if (modelPoint != null) {
            val basePoint = GeoPoint(modelPoint.lon, modelPoint.lat, modelPoint.height)
            val combinedScaleFactor = Corrections.combinedScaleFactor(
                basePoint, MapUtils().getUtmZoneNumberById(
                    storageManager.project.spatialReference
                )
            )
            Corrections.modifyPoints(
                geoPoints,
                UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference),
                storageManager.project.spatialReference,
                basePoint,
                combinedScaleFactor
            )
        } else {
            Corrections.modifyPoints(
                geoPoints,
                UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference),
                storageManager.project.spatialReference
            )
        }
        // The write-back pairs points by index, so it requires modifyPoints to return one output
        // per input in the same order. For example, with points [A, B], first[0] overwrites A and
        // first[1] overwrites B.
        var counter = 0
        for (point in points) {
            point.lat = modifiedResult.first[counter].y
            point.lon = modifiedResult.first[counter].x
            point.height = modifiedResult.first[counter].height
            counter++
        }
        // The returned list is the same instance as the input, now holding corrected values. The
        // callers rely on this when they cast it back to ArrayList.
        return Pair(points, modifiedResult.second)
    }
}
