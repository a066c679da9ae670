/*
 * Exports survey points, polylines or polygons to a DXF file through a throwaway in-memory SQLite
 * database with the SpatiaLite extension loaded. createDxfFile picks one of three builders from
 * geoType. Each builder runs the same fixed order: initialise spatial metadata, create a table,
 * add a geometry column in the project's SRID, insert each feature while transforming it from
 * WGS84 (4326), then call ExportDXF with a query that yields the layer, geometry, label, text
 * height and rotation columns. Any SpatiaLite step that reports 0 makes the builder return
 * quietly, and no file is written. The companion sets SPATIALITE_SECURITY to relaxed once, so
 * SpatiaLite allows ExportDXF to write to disk.
 */
package net.ralnetra.raysurvey.utils.file.formats

import android.os.Build
import android.system.Os
import io.requery.android.database.sqlite.SQLiteCustomExtension
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteDatabaseConfiguration
import java.io.File
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.file.ExportUtil.GeometryType

/**
 * geoType decides which builder runs. outFile supplies only the target directory and the base
 * name, because ExportDXF adds the extension itself. dialog receives the feature count as its
 * maximum and one update after the inserts.
 */
class DxfUtils(private val geoType: GeometryType, private val outFile: File, private val dialog: CustomProgressDialog, private val storageManager: StorageManager) {
    private fun createPointFile(filterByName: String?, filterByClass: PointClass?, orderBy: Int, selectedItems: List<Long>, include3D: Boolean) {
        val rayPoints: List<ModelPoint>
        // A non-empty selection wins and the filters are ignored. Otherwise the name and class
        // filters apply, and Int.MAX_VALUE leaves the count unlimited.
        rayPoints = if (selectedItems.isNotEmpty()) storageManager.project.
                getPointsByIds(selectedItems, false, orderBy)
        else storageManager.project.getPointsWithOrder(filterByName,
                filterByClass, null,  Int.MAX_VALUE, orderBy)

        dialog.setStyle(1)
        dialog.max = rayPoints.size
        // in-memory database with the SpatiaLite extension loaded
        SQLiteDatabase.openDatabase(SQLiteDatabaseConfiguration(":memory:", 6, emptyList(), emptyList(),
                listOf(SQLiteCustomExtension("libspatialite", "sqlite3_modspatialite_init"))), null, null).use { dbInMemory ->
            dbInMemory.query("select InitSpatialMetaData()", emptyArray()).use { cursor ->
                cursor.moveToNext()
                // InitSpatialMetaData returns 1 on success. A 0 here ends the export before any
                // table exists.
                if (cursor.getInt(0) == 0) {
                    return
                }
            }
            // The project SRID is inserted into the SQL text both as the column's SRID and as the
            // Transform target, so the two must agree for inserts to be accepted.
            val srid = storageManager.project.spatialReference
            // In 3D the height is also kept as a text column, formatted to 3 decimals. The label
            // query prints this column.
            dbInMemory.execSQL("create table point(name text, " +
                    "${if (include3D) "height text," else ""} code text)")
            dbInMemory.query("select AddGeometryColumn('point', 'geom', $srid, " +
                    "${if (include3D) "'POINTZ', 'XYZ'" else "'POINT' ,'XY'"}, 0)", emptyArray()).use { cursor ->
                cursor?.moveToNext()
                // AddGeometryColumn returns 0 when the SRID or geometry type is rejected, and the
                // export stops there.
                if (cursor?.getInt(0) == 0) {
                    return
                }
            }

            for (point in rayPoints) {
                val pointName = point.name
                val pointCode = point.customFields["code"]
                // The order must match the insert's placeholders. In 2D the four values are name,
                // code, lon, lat. In 3D the height text comes after the name and the numeric
                // height is the Z of MakePointZ, which takes lon as X and lat as Y.
                val pointArgs: Array<Any?> = if (include3D) arrayOf(pointName, StringFormatUtils.getString(point.height, 3), pointCode, point.lon, point.lat, point.height)
                else arrayOf(pointName, pointCode, point.lon, point.lat)
                val insertSql = "insert into point(name, ${if (include3D) "height," else ""} code, geom) " +
                        "values(?, ?, ${if (include3D) "?," else ""} Transform(${if (include3D) "MakePointZ(?, ?, ?, 4326)" else "MakePoint(?, ?, 4326)"}, $srid))"
                // The cursor is stepped once so the insert statement actually runs.
                dbInMemory.query(insertSql, pointArgs).use { cursor -> cursor?.moveToNext() }
            }
            dialog.update(null, true)

            // The arguments are, in order: output directory, file base name, feature query, layer
            // column, geometry column, label column, text-height column, rotation column, no
            // spatial filter (null), and 5 decimals of precision.
            val sql = "select ExportDXF(?, ?, ?, ?, ?, ?, ?,?, null, ?)"
            // Each point gets a column of text labels. Each label is shifted 0.02 to the right and
            // stacked in steps of 0.05 downward in projected units: name at +0.05, easting at 0,
            // northing at -0.05, then in 3D height at -0.1 and code at -0.15 (code at -0.1 in 2D).
            // Blank names and blank codes get no label. Easting and northing are read from the
            // transformed geometry, so they show project coordinates.
            val labelSql: String = if (include3D) {
                """
                select 'label_name' as layer, st_translate(geom, 0.02, 0.05, 0) as geom, printf('P: %s', name) as label, 0.04 as height, 0 as rotation from point where trim(name, ' ') != '' 
                union 
                select 'label_easting' as layer, st_translate(geom, 0.02,  0, 0) as geom, printf('E: %.5f', X(geom)) as label, 0.04 as height, 0 as rotation from point
                union
                select 'label_northing' as layer, st_translate(geom, 0.02, -0.05, 0) as geom, printf('N: %.5f', Y(geom)) as label, 0.04 as height, 0 as rotation from point
                union  
                select 'label_height' as layer, st_translate(geom, 0.02, -0.1, 0) as geom, printf('H: %.3f', height) as label, 0.04 as height, 0 as rotation from point
                union 
                select 'label_code' as layer, st_translate(geom, 0.02, -0.15, 0) as geom, printf('C: %s', code) as label, 0.04 as height, 0 as rotation from point where trim(code, ' ') != '' 
                union 
                select 'geom_point' as layer, geom, null as label, null as height, null as rotation from point
            """

            }else {
                """
               select 'label_name' as layer, st_translate(geom, 0.02, 0.05, 0) as geom, printf('P: %s', name) as label, 0.04 as height, 0 as rotation from point where trim(name, ' ') != '' 
                union 
                select 'label_easting' as layer, st_translate(geom, 0.02,  0, 0) as geom, printf('E: %.5f', X(geom)) as label, 0.04 as height, 0 as rotation from point
                union
                select 'label_northing' as layer, st_translate(geom, 0.02, -0.05, 0) as geom, printf('N: %.5f', Y(geom)) as label, 0.04 as height, 0 as rotation from point
                union  
                select 'label_code' as layer, st_translate(geom, 0.02, -0.1, 0) as geom, printf('C: %s', code) as label, 0.04 as height, 0 as rotation from point where trim(code, ' ') != '' 
                union 
                select 'geom_point' as layer, geom, null as label, null as height, null as rotation from point
             """
            }

            dbInMemory.query(sql, arrayOf<Any?>(
                    outFile.parentFile, outFile.nameWithoutExtension, labelSql, "layer", "geom", "label", "height", "rotation", 5)).use { cursor ->
                cursor?.moveToNext()
                // ExportDXF returns 0 on failure. The method then returns, and the caller gets no
                // signal either way.
                if (cursor?.getInt(0) == 0) {
                    return
                }
            }
        }
    }

    /**
     * Builds one polygon per multipoint from its stored points, closing each ring before it is
     * inserted. Multipoints with no points are skipped, and the export runs only if at least one
     * polygon was inserted.
     */
    private fun createPolygonFile(rayPolygons: List<ModelMultipoint>, include3D: Boolean) {
        dialog.setStyle(1)
        dialog.max = rayPolygons.size
        SQLiteDatabase.openDatabase(SQLiteDatabaseConfiguration(":memory:", 6, emptyList(), emptyList(),
                listOf(SQLiteCustomExtension("libspatialite", "sqlite3_modspatialite_init"))), null, null).use { dbInMemory ->
            dbInMemory.query("select InitSpatialMetaData()", emptyArray()).use { cursor ->
                cursor.moveToNext()
                if (cursor.getInt(0) == 0) {
                    return
                }
            }
            val srid = storageManager.project.spatialReference
            dbInMemory.execSQL("create table polygon(name text)")
            dbInMemory.query("select AddGeometryColumn('polygon', 'geom', $srid, " +
                    "${if (include3D) "'POLYGONZ', 'XYZ'" else "'POLYGON', 'XY'"}, 0)", emptyArray()).use { cursor ->
                cursor.moveToNext()
                if (cursor.getInt(0) == 0) {
                    return
                }
            }
            // This stays false unless at least one polygon had points. It prevents writing a DXF
            // with no geometry.
            var isPolygonCorrect = false

            for (polygon in rayPolygons) {
                val pointsOfThis = storageManager.project.getPointsByIds(polygon.pointIDs, true)
                if (pointsOfThis.isEmpty()) continue
                pointsOfThis.add(pointsOfThis.first()) //to make it a real polygon always first and last point are same
                isPolygonCorrect = true
                // Coordinates are "lon lat height" triples in 3D and "lon lat" pairs in 2D. EWKT
                // tags them with SRID 4326 before Transform.
                val allPoints = pointsOfThis.joinToString(", ") { "${it.lon} ${it.lat}${if (include3D) " ${it.height}" else ""}" }
                // The EWKT for a triangle A, B, C reads SRID=4326;POLYGON((lonA latA, lonB latB,
                // lonC latC, lonA latA)). Transform then moves it into the project SRID, and the
                // name is bound as the second parameter.
                dbInMemory.query("insert into polygon(geom, name) " +
                        "values(Transform(GeomFromEWKT(?), $srid)" +
                        ",?)", arrayOf("SRID=4326;POLYGON(($allPoints))", polygon.name)).use { cursor -> cursor?.moveToNext() }
            }
            dialog.update(null, true)
            // When every polygon was empty, the method returns here without calling ExportDXF.
            if (!isPolygonCorrect)
                return
            val sql = "select ExportDXF(?, ?, ?, ?, ?, ?, ?, ?, null, ?)"
            // The name label sits at the first vertex of the exterior ring, shifted 0.01 right and
            // 0.1 down, with a text height of 0.1. The polygons themselves go on the geom_polygon
            // layer.
            dbInMemory.query(sql, arrayOf<Any?>(
                    outFile.parentFile,
                    outFile.nameWithoutExtension,
                    """
                select 'label_name' as layer, st_translate(PointN(ExteriorRing(geom),1), 0.01, -0.1, 0) as geom, printf('Name: %s', name) as label, 0.1 as height, 0 as rotation from polygon where trim(name, ' ') != '' 
                union
                select 'geom_polygon' as layer, geom, null as label, null as height, null as rotation from polygon
                """,
                    "layer", "geom", "label", "height", "rotation", 5)).use { cursor ->
                cursor?.moveToNext()
                if (cursor?.getInt(0) == 0) {
                    return
                }
            }
        }
    }

    /**
     * This mirrors createPolygonFile, except the points are not closed into a ring and the
     * geometry is a LINESTRING or LINESTRINGZ.
     */
    private fun createPolylineFile(rayPolylines: List<ModelMultipoint>, include3D: Boolean) {
        dialog.setStyle(1)
        dialog.max = rayPolylines.size
        SQLiteDatabase.openDatabase(SQLiteDatabaseConfiguration(":memory:", 6, emptyList(), emptyList(),
                listOf(SQLiteCustomExtension("libspatialite", "sqlite3_modspatialite_init"))), null, null).use { dbInMemory ->
            dbInMemory.query("select InitSpatialMetaData()", emptyArray()).use { cursor ->
                cursor.moveToNext()
                if (cursor.getInt(0) == 0) {
                    return
                }
            }
            val srid = storageManager.project.spatialReference
            dbInMemory.execSQL("create table polyline(name text)")
            dbInMemory.query("select AddGeometryColumn('polyline', 'geom', $srid, " +
                    "${if (include3D) "'LINESTRINGZ', 'XYZ'" else "'LINESTRING', 'XY' "}, 0)", emptyArray()).use { cursor ->
                cursor.moveToNext()
                if (cursor.getInt(0) == 0) {
                    return
                }
            }
            var isPolylineCorrect = false

            for (polyline in rayPolylines) {
                val pointsOfThis = storageManager.project.getPointsByIds(polyline.pointIDs, true)
                if (pointsOfThis.isEmpty()) continue

                isPolylineCorrect = true
                // In 2D, points P1 and P2 give "lonP1 latP1, lonP2 latP2". In 3D each pair also
                // carries its height as Z.
                val allPoints = pointsOfThis.joinToString(", ") { "${it.lon} ${it.lat}${if (include3D) " ${it.height}" else ""}" }
                dbInMemory.query("insert into polyline(geom,name) " +
                        "values(Transform(GeomFromEWKT(?), $srid),?)", arrayOf("SRID=4326;LINESTRING($allPoints)", polyline.name)).use { cursor -> cursor?.moveToNext() }
            }
            dialog.update(null, true)

            if (!isPolylineCorrect)
                return
            val sql = "select ExportDXF(?, ?, ?, ?, ?, ?, ?, ?, null, ?)"

            // The label is anchored at the first vertex of the line, with the same offset and text
            // height as the polygon labels.
            dbInMemory.query(sql, arrayOf<Any?>(
                    outFile.parentFile, outFile.nameWithoutExtension, """
                select 'label_name' as layer, st_translate(PointN(geom , 1), 0.01, -0.1, 0) as geom, printf('Name: %s', name) as label, 0.1 as height, 0 as rotation from polyline where trim(name, ' ') != '' 
                union
                select 'geom_polyline' as layer, geom, null as label, null as height, null as rotation from polyline
            """, "layer", "geom", "label", "height", "rotation", 5)).use { cursor ->
                cursor?.moveToNext()
                if (cursor?.getInt(0) == 0) {
                    return
                }
            }
        }
    }

    /**
     * This is the public entry point. filterByClass reaches only the point export, and sortBy is
     * passed on as the ordering for whichever source list is read.
     */
    fun createDxfFile(filterByName: String?, filterByClass: PointClass?, sortBy: Int,
                      selectedItems: List<Long>, is3D: Boolean) {
        when (geoType) {
            GeometryType.POINT -> createPointFile(filterByName, filterByClass, sortBy, selectedItems, is3D)
            GeometryType.POLYLINE -> createMultiPointFile(filterByName, false, sortBy, selectedItems, is3D)
            GeometryType.POLYGON -> createMultiPointFile(filterByName, true, sortBy, selectedItems, is3D)
        }
    }

    /**
     * Selected IDs are loaded directly and no ordering is passed. Otherwise polygons or polylines
     * are read by name filter with no row limit and with the given ordering.
     */
    private fun createMultiPointFile(filterByName: String?, isPolygon: Boolean, sortBy: Int,
                                     selectedItems: List<Long>, include3D: Boolean) {
        if (isPolygon) {
            createPolygonFile(if (selectedItems.isNotEmpty()) storageManager.project.
            getAllMultipoints(selectedItems)
            else storageManager.project.getPolygonsByOrder(filterByName,
            null, Int.MAX_VALUE, orderBy = sortBy), include3D)
        } else {
            createPolylineFile(if (selectedItems.isNotEmpty()) storageManager.project.
            getAllMultipoints(selectedItems)
            else storageManager.project.getPolylinesByOrder(filterByName,
            null, Int.MAX_VALUE, orderBy = sortBy), include3D)
        }
    }

    companion object {
        const val EXT = "DXF"
        /**
         * Os.setenv is used from API 21, and on older releases the same setenv is reached by
         * reflection through libcore. Both paths overwrite any existing value.
         */
        private fun setEnv(key: String, value: String) {
            if (Build.VERSION.SDK_INT >= 21) {
                Os.setenv(key, value, true)
            } else {
                val libcore = Class.forName("libcore.io.Libcore")
                val os = libcore.getField("os")[null]
                val method = os.javaClass.getMethod("setenv", String::class.java, String::class.java, Boolean::class.javaPrimitiveType)
                method.invoke(os, key, value, true)
            }
        }

        /**
         * This runs once, when the class is first initialised, before any instance can open a
         * database. SpatiaLite therefore sees the variable when the extension loads.
         */
        init {
            setEnv("SPATIALITE_SECURITY", "relaxed")
        }
    }

}
