/*
 * Exports project points, polylines or polygons to a DXF file at the path given to the
 * constructor. createDxfFile loads the records from the project store, taking the selected ids
 * when there are any and otherwise a filtered, sorted query, and passes them to the builder for
 * the geometry type. Each builder sets up the progress dialog and can run coordinate corrections
 * that write new lat, lon and height values into the loaded model objects. It then converts the
 * models to converter Point or MultiPoint objects and calls DXFCreator with the project's spatial
 * reference. The correction result is returned only when the export succeeds.
 */
package net.ralnetra.raysurvey.files.exports

import android.app.ProgressDialog
import java.io.File

import net.ralnetra.convertor.dxf.DXFCreator
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.corrections.Corrections.ModifiedResult
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog

/**
 * One instance serves one export: every builder writes to outFile, drives the same dialog and
 * reads the spatial reference from storageManager.project.
 */
class DxfUtils(
    private val geoType: ExportUtil.GeometryType,
    private val outFile: File,
    private val dialog: CustomProgressDialog,
    private val storageManager: StorageManager
) {

    companion object {
        const val EXT = "DXF"
    }

    /**
     * A non-empty selectedItems list overrides every filter. filterByClass and filterByQuickCode
     * reach only the point query, and the polyline and polygon queries use only the name filter
     * and sortBy. The result is null when the export fails or when modifyItem is false.
     */
    fun createDxfFile(
        filterByName: String?,
        filterByClass: PointClass?,
        filterByQuickCode: Boolean, sortBy: Int,
        selectedItems: List<Long>,
        is3D: Boolean,
        modifyItem: Boolean,
        modelPoint: ModelPoint?
    ): ModifiedResult? {
        return when (geoType) {
            ExportUtil.GeometryType.POINT -> {
                // Selected ids are fetched with sortBy applied, so the file follows the chosen
                // order instead of the selection order.
                val points: List<ModelPoint> = if (selectedItems.isNotEmpty()) {
                    storageManager.project.getPointsByIds(selectedItems, false, sortBy)
                } else {
                    storageManager.project.getPointsWithOrder(
                        filterByName,
                        filterByClass,
                        filterByQuickCode,
                        limit = Int.MAX_VALUE,
                        sortBy = sortBy
                    )
                }

                createPointFile(points, is3D, modifyItem, modelPoint)
            }
            ExportUtil.GeometryType.POLYLINE -> {
                val lines: List<ModelMultipoint> = if (selectedItems.isNotEmpty()) {
                    // sortBy is not passed for selected multipoints, so their order is whatever
                    // getAllMultipoints returns.
                    storageManager.project.getAllMultipoints(selectedItems)
                } else {
                    storageManager.project.getPolylinesByOrder(
                        filterByName,
                        limit = Int.MAX_VALUE,
                        sortBy = sortBy
                    )
                }
                createPolylineFile(lines, is3D, modifyItem, modelPoint)
            }
            ExportUtil.GeometryType.POLYGON -> {
                val areas: List<ModelMultipoint> = if (selectedItems.isNotEmpty()) {
                    storageManager.project.getAllMultipoints(selectedItems)
                } else {
                    storageManager.project.getPolygonsByOrder(
                        filterByName,
                        limit = Int.MAX_VALUE,
                        sortBy = sortBy
                    )
                }
                createPolygonFile(areas, is3D, modifyItem, modelPoint)
            }
        }
    }

    /**
     * Chooses corrected or raw coordinates, converts them to converter points and writes a single
     * point DXF.
     */
    private fun createPointFile(
        points: List<ModelPoint>,
        is3D: Boolean,
        modifyItem: Boolean,
        modelPoint: ModelPoint?
    ): ModifiedResult? {
        val korubPoints: List<Point>
        var resultModify: ModifiedResult? = null
        if (modifyItem) {
            // modifyPoint returns the same list it was given, after changing its elements in
            // place. The corrected values are therefore also visible through the caller's points
            // list.
            val (first, second) = modifyPoint(modelPoint, points)
            resultModify = second
            korubPoints = convertPoints(first.toMutableList())
        } else {
            korubPoints = convertPoints(points)
        }
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        // The dialog maximum is the record count, and each progress callback from the exporter
        // calls dialog.update.
        dialog.setMax(points.size)
        val exporter = DXFCreator()
        val exported = exporter.exportPointFile(
            storageManager.project.spatialReference,
            is3D, korubPoints, outFile
        ) {
            dialog.update(null, true)
        }

        // If the export fails, any correction result is dropped. A successful export without
        // modification also yields null.
        return if (exported) resultModify else null
    }


    /**
     * Polylines need their vertices loaded before correction and conversion, because both steps
     * read multiPoint.points and not pointIDs.
     */
    private fun createPolylineFile(
        lines: List<ModelMultipoint>,
        is3D: Boolean,
        modifyItem: Boolean,
        modelPoint: ModelPoint?
    ): ModifiedResult? {
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setMax(lines.size)
        val exporter = DXFCreator()
        lines.forEach {
            // This fills points from pointIDs. It must run before modifyMultiPoint and
            // convertPoints, or they would read whatever points held before.
            it.points = storageManager.project.getPointsByIds(
                it.pointIDs, true
            )
        }
        val multiPointList: MutableList<MultiPoint> = mutableListOf()
        // Without modification the loaded lines pass through unchanged and the result is null.
        val (resultLines, resultModify) = if (modifyItem) {
            modifyMultiPoint(
                modelPoint,
                lines
            )
        } else Pair(lines, null)


        // Each polyline becomes one MultiPoint named after the line, with its vertices in the
        // loaded order.
        resultLines.toList().forEach {
            val korubPoints: List<Point> = convertPoints(it.points)
            multiPointList.add(
                MultiPoint(
                    korubPoints,
                    it.name
                )
            )
        }
        val exported = exporter.exportPolylineFile(
            storageManager.project.spatialReference,
            is3D, multiPointList, outFile
        ) {
            dialog.update(null, true)
        }

        return if (exported) resultModify else null
    }

    /**
     * This follows the same steps as createPolylineFile, except that the list is written with
     * exportPolygonFile.
     */
    private fun createPolygonFile(
        areas: List<ModelMultipoint>,
        is3D: Boolean,
        modifyItem: Boolean,
        modelPoint: ModelPoint?
    ): ModifiedResult? {
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setMax(areas.size)
        val exporter = DXFCreator()
        areas.forEach {
            it.points = storageManager.project.getPointsByIds(
                it.pointIDs, true
            )
        }
        val multiPointList: MutableList<MultiPoint> = mutableListOf()

        val (resultLines, resultModify) = if (modifyItem) {
            modifyMultiPoint(modelPoint, areas)
        } else Pair(areas, null)

        resultLines.forEach {
            multiPointList.add(
                MultiPoint(
                    convertPoints(
                        it.points
                    ), it.name
                )
            )
        }

        val exported = exporter.exportPolygonFile(
            storageManager.project.spatialReference,
            is3D, multiPointList, outFile
        ) {
            dialog.update(null, true)
        }

        return if (exported) resultModify else null
    }

    /**
     * Builds GeoPoints in (lon, lat, height) order, so x is longitude and y is latitude. It
     * corrects them as one batch and copies the results back into the same ModelPoint objects.
     */
    private fun modifyPoint(
        modelPoint: ModelPoint?,
        points: List<ModelPoint>
    ): Pair<List<ModelPoint>, ModifiedResult?> {
        val geoPoints: ArrayList<GeoPoint> = arrayListOf()
        for (point in points) {
            geoPoints.add(
                GeoPoint(
                    point.lon,
                    point.lat,
                    point.height
                )
            )
        }

        val (result, modifiedResult) =
            when (modelPoint) {
                // With no reference point, the correction needs only the UTM zone found from the
                // project's spatial reference.
                null -> {
                    Corrections.modifyPoints(
                        geoPoints,
                        UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference),
                        storageManager.project.spatialReference
                    )
                }
                else -> {
                    // A given modelPoint serves as the old reference. Its combined scale factor is
                    // computed for the UTM zone number of the project's spatial reference, and
                    // both are passed to the correction.
                    val oldReference =
                        GeoPoint(
                            modelPoint.lon,
                            modelPoint.lat,
                            modelPoint.height
                        )
                    val oldScaleFactor =
                        Corrections.combinedScaleFactor(
                            oldReference,
                            MapUtils()
                                .getUtmZoneNumberById(storageManager.project.spatialReference)
                        )
                    Corrections.modifyPoints(
                        geoPoints,
                        UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference),
                        storageManager.project.spatialReference,
                        oldReference, oldScaleFactor
                    )
                }
            }

        // The write-back is by index, so result must match points in size and order. For example,
        // result[2].x becomes points[2].lon and result[2].y becomes points[2].lat.
        points.forEachIndexed { index, point ->
            point.apply {
                lat = result[index].y
                lon = result[index].x
                height = result[index].height
            }
        }

        return Pair(points, modifiedResult)

    }

    /**
     * This is the multipoint form of modifyPoint. It builds one GeoPoint list per line and
     * corrects all lines in one call, so they share one zone and reference. It then writes the
     * results back in place, line by line and vertex by vertex.
     */
    private fun modifyMultiPoint(
        modelPoint: ModelPoint?,
        multiPointsList: List<ModelMultipoint>
    ): Pair<List<ModelMultipoint>, ModifiedResult?> {
        // points
        val geoPointsLists: ArrayList<List<GeoPoint>> =
            arrayListOf()
        for (multiPoint in multiPointsList) {
            val geoPoints: ArrayList<GeoPoint> = arrayListOf()
            for (point in multiPoint.points) {
                geoPoints.add(
                    GeoPoint(
                        point.lon,
                        point.lat,
                        point.height
                    )
                )
            }
            geoPointsLists.add(geoPoints)
        }

        val (result, modifiedResult) =
            when (modelPoint) {
                null -> {
                    Corrections.modifyMultiPoints(
                        geoPointsLists,
                        UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference),
                        storageManager.project.spatialReference
                    )
                }
                else -> {
                    val oldReference =
                        GeoPoint(
                            modelPoint.lon,
                            modelPoint.lat,
                            modelPoint.height
                        )
                    val oldScaleFactor =
                        Corrections.combinedScaleFactor(
                            oldReference,
                            MapUtils()
                                .getUtmZoneNumberById(storageManager.project.spatialReference)
                        )
                    Corrections.modifyMultiPoints(
                        geoPointsLists,
                        UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference),
                        storageManager.project.spatialReference,
                        oldReference, oldScaleFactor
                    )
                }
            }
        // result is indexed first by line and then by vertex. For example, result[1][0] replaces
        // the first vertex of the second line, so the nesting must match multiPointsList exactly.
        multiPointsList.forEachIndexed { pointIndex, multiPoint ->

            val modifiedPoints = result[pointIndex]
            multiPoint.points.forEachIndexed { number, point ->
                point.apply {
                    lat = modifiedPoints[number].y
                    lon = modifiedPoints[number].x
                    height = modifiedPoints[number].height
                }
            }

        }
        return Pair(multiPointsList, modifiedResult)
    }

    /**
     * The output keeps longitude as x, latitude as y and height as z, as well as the name and
     * custom fields. The quick code is reduced to its code string, which is null when the point
     * has no quick code.
     */
    private fun convertPoints(points: List<ModelPoint>): List<Point> {
        return points.map {
            val list = it.customFields
            Point(
                it.lon,
                it.lat,
                it.height,
                it.name,
                it.customFields,
                it.quickCode?.code,
                it.quickCodeGroup
            )
        }
    }

}
