/*
 * Writes survey points, polylines and polygons to DXF files, using a Spatialite database as a
 * staging area and its ExportDXF function as the writer. Every export method runs the same steps
 * in order: it creates a table, adds a geometry column in the target SRID, inserts each feature
 * from WGS84 (SRID 4326) coordinates reprojected with Transform, calls the caller's update
 * callback, and then passes a union query to ExportDXF that pairs each geometry with text label
 * rows. A zero in the first column of AddGeometryColumn or ExportDXF makes a method return false.
 * Each call opens and closes its own database, so nothing is shared between calls. exportProject
 * puts all three feature kinds into one DXF, and each of the other methods handles one kind.
 */
package net.ralnetra.convertor.dxf

import java.io.File
import java.util.Locale
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import net.ralnetra.raysurvey.spatialite.Spatialite
import timber.log.Timber

/**
 * Holds no fields. Each method builds its own tables from scratch, so the methods can be called in
 * any order and repeatedly on the same instance.
 */
class DXFCreator {

    /**
     * Exports named polygon rings to one DXF. The returned Boolean is false only when the geometry
     * column can't be added or ExportDXF reports zero. If there are no non-empty rings, it returns
     * true without writing a file.
     */
    fun exportPolygonFile(
        srid: Int,
        is3D: Boolean,
        rayPolygons: List<MultiPoint>,
        outFile: File,
        update: () -> Unit
    ): Boolean {
        // use closes the database on every path out of the block, including the non-local return
        // false statements inside the nested use blocks.
        Spatialite(true).use { db ->
            db.execSQL("create table polygon(name text)")
            // The column type and dimension follow is3D. A 3D column needs XYZ geometries, which
            // is why the ring text below includes heights only in that case.
            db.query(
                if (is3D)
                    "select AddGeometryColumn('polygon', 'geom', $srid, 'POLYGONZ', 'XYZ', 0)"
                else
                    "select AddGeometryColumn('polygon', 'geom', $srid, 'POLYGON', 'XY', 0)", arrayOf()
            ).use {
                // The check is only on a non-null cursor whose first value is 0. A null cursor
                // makes the comparison null == 0, which is false, so the method goes on.
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) {
                    return false
                }
            }

            // Tracks whether any row was inserted. This lets an input that is all empty skip
            // ExportDXF instead of exporting an empty table.
            var hasPolygons = false
            for (polygon in rayPolygons) {
                // Empty rings are skipped so no invalid POLYGON(()) text is built. The closing
                // point is appended to a copy, so the caller's own list is left as it was.
                if (polygon.points.isEmpty()) continue
                // close the ring by repeating the first point
                val ring = polygon.points + polygon.points[0]

                hasPolygons = true
                // Builds the coordinate list in x y order, or x y height order for 3D. For a ring
                // A, B, C the parameter becomes SRID=4326;POLYGON((xA yA hA, xB yB hB, xC yC hC,
                // xA yA hA)).
                val polygonStr =
                    if (is3D)
                        // Locale.ENGLISH keeps the decimal separator a dot. A comma from another
                        // default locale would be read as a coordinate separator in the WKT. A
                        // height of 12.3 is written as 12.3000.
                        ring.joinToString(", ") {
                            "${it.x} ${it.y} ${
                                String.format(
                                    Locale.ENGLISH,
                                    "%.4f",
                                    it.height
                                )
                            }"
                        }
                    else
                        ring.joinToString(", ") { "${it.x} ${it.y}" }
                // The EWKT is tagged 4326 and Transform reprojects it into srid before it is
                // stored, so the stored geometry matches the column's declared SRID. The name is
                // bound as a parameter, not spliced into the SQL.
                db.query(
                    "insert into polygon(geom, name) values(Transform(GeomFromEWKT(?), $srid),?)",
                    arrayOf("SRID=4326;POLYGON(($polygonStr))", polygon.name)
                )
                    .use {
                        // The insert runs through query, so the cursor is advanced once to make
                        // sure the statement executes. use then closes it.
                        it?.apply { moveToNext() }
                    }
            }
            // Called once, after all inserts and before the export. Callers get one signal that
            // loading is done, not one per feature.
            update()

            // Returns success with no DXF written when nothing was inserted.
            if (!hasPolygons) return true

            // Builds two kinds of rows in one result. One is a geom_polygon row per polygon. The
            // other is a label_name text row placed at the first exterior-ring vertex, shifted
            // +0.01 in x and -0.1 in y in srid units, with text height 0.1. Names that are blank
            // or NULL fail the trim filter and get no label, because a NULL comparison is not
            // true.
            val layerSQL = """
                select 'label_name' as layer, st_translate(PointN(ExteriorRing(geom),1), 0.01, -0.1, 0) as geom, printf('Name: %s', name) as label, 0.1 as height, 0 as rotation from polygon where trim(name, ' ') != '' 
                union
                select 'geom_polygon' as layer, geom, null as label, null as height, null as rotation from polygon
                """
            // The arguments follow ExportDXF's order: output directory, file base name, query,
            // then the names of the layer, geometry, label, text-height and rotation columns.
            // After that come a null spatial filter and 5 as the coordinate precision. Only the
            // base name of outFile is passed, so its extension is not used.
            db.query(
                "select ExportDXF(?, ?, ?, ?, ?, ?, ?, ?, null, ?)",
                arrayOf(
                    outFile.parentFile,
                    outFile.nameWithoutExtension,
                    layerSQL,
                    "layer",
                    "geom",
                    "label",
                    "height",
                    "rotation",
                    5
                )
            ).use {
                // Uses the same null-tolerant check as the column creation. Only an explicit 0
                // from ExportDXF is treated as failure.
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) return false
            }
            return true
        }
    }

    /**
     * Exports named polylines to one DXF, following the same steps as exportPolygonFile. The
     * difference is that points are written as an open LINESTRING, with no repeated first point.
     */
    fun exportPolylineFile(
        srid: Int,
        is3D: Boolean,
        rayPolyLines: List<MultiPoint>,
        outFile: File,
        update: () -> Unit
    ): Boolean {
        // The database is opened per call, so the polyline table created below never collides with
        // one from an earlier call.
        Spatialite(true).use { db ->
            db.execSQL("create table polyline(name text)")

            // Matches the geometry type and dimension to is3D. The inserted WKT must have the same
            // dimension or the insert is rejected.
            db.query(
                if (is3D)
                    "select AddGeometryColumn('polyline', 'geom', $srid, 'LINESTRINGZ', 'XYZ', 0)"
                else "select AddGeometryColumn('polyline', 'geom', $srid, 'LINESTRING', 'XY' , 0)",
                arrayOf()
            ).use {
                // A zero from AddGeometryColumn aborts the export before any rows are inserted.
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) {
                    return false
                }
            }
            var hasPolylines = false
            for (polyline in rayPolyLines) {
                // Empty point lists are skipped, which would otherwise produce LINESTRING(). The
                // skip also leaves hasPolylines unset for them.
                if (polyline.points.isEmpty()) continue
                hasPolylines = true
                // In 3D, heights are formatted with five decimals here, where polygons use four. A
                // height of 2.5 becomes 2.50000. Locale.ENGLISH keeps the dot separator.
                val polylineStr = if (is3D) polyline.points.joinToString(", ") {
                    "${it.x} ${it.y} ${String.format(Locale.ENGLISH, "%.5f", it.height)}"
                } else polyline.points.joinToString(", ") { "${it.x} ${it.y}" }
                // Coordinates are tagged as WGS84 and reprojected into srid on insert. For points
                // P1 and P2 the parameter is SRID=4326;LINESTRING(x1 y1, x2 y2), with heights
                // added in 3D.
                db.query(
                    "insert into polyline(geom,name) values(Transform(GeomFromEWKT(?), $srid),?)",
                    arrayOf(
                        "SRID=4326;LINESTRING($polylineStr)",
                        polyline.name
                    )
                ).use {
                    // Advances the cursor so the insert statement runs. The result itself is not
                    // read.
                    it?.moveToNext()
                }
            }
            // Signals the end of loading once, before the DXF export.
            update()

            // With no non-empty polylines, it reports success without calling ExportDXF, so no
            // file is written.
            if (!hasPolylines) return true
            // Each polyline gives a geom_polyline row. If the name is not blank, it also gives a
            // label_name row at its first vertex, shifted by (0.01, -0.1) with text height 0.1.
            // UNION merges the rows into one result for ExportDXF.
            val layerSQL = """
                select 'label_name' as layer, st_translate(PointN(geom , 1), 0.01, -0.1, 0) as geom, printf('Name: %s', name) as label, 0.1 as height, 0 as rotation from polyline where trim(name, ' ') != '' 
                union
                select 'geom_polyline' as layer, geom, null as label, null as height, null as rotation from polyline
            """
            // Same ExportDXF call as the polygon export: file base name from outFile, label and
            // height columns from the query, no spatial filter, precision 5.
            db.query(
                "select ExportDXF(?, ?, ?, ?, ?, ?, ?, ?, null, ?)",
                arrayOf(
                    outFile.parentFile,
                    outFile.nameWithoutExtension,
                    layerSQL,
                    "layer",
                    "geom",
                    "label",
                    "height",
                    "rotation",
                    5
                )
            ).use {
                // Returns false only when ExportDXF returns 0 in its first column.
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) return false
            }
            return true
        }
    }

    /**
     * Exports points with their name, code and quick code, plus height in 3D, as label text next
     * to each point. Unlike the line exports, it has no empty-input check, so an empty list still
     * reaches ExportDXF.
     */
    fun exportPointFile(
        srid: Int,
        is3D: Boolean,
        points: List<Point>,
        outFile: File,
        update: () -> Unit
    ): Boolean {
        Timber.d("TAG-------> exportPointFile started")

        // The height attribute column exists only in 3D. The insert column lists below must be
        // built with the same is3D test, or the column counts won't match.
        Spatialite(true).use { db ->
            db.execSQL(
                "create table point(name text, ${
                    if (is3D) "height text," else ""
                } code text, quickCode text)"
            )
            // Declares POINTZ/XYZ for 3D or POINT/XY otherwise. This must match whether MakePointZ
            // or MakePoint is used on insert.
            db.query(
                "select AddGeometryColumn('point', 'geom', $srid, ${
                    if (is3D) {
                        "'POINTZ', 'XYZ'"
                    } else "'POINT' ,'XY'"
                }, 0)",
                arrayOf()
            ).use {
                // A zero result means the geometry column wasn't added, so the method returns
                // false before inserting.
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) {
                    return false
                }
            }

            for (point in points) {
                // The placeholders line up with the argument arrays. In 3D there are four
                // attribute placeholders (name, height text, code, quickCode) plus x, y and z for
                // MakePointZ, seven in all. In 2D there are three plus x and y, five in all.
                // Coordinates are built in 4326 and transformed to srid.
                db.query(
                    "insert into point(name, ${if (is3D) "height," else ""} code, quickCode, geom) values(" +
                            "?, ?, ?, ${if (is3D) "?," else ""} Transform(${
                                if (is3D) "MakePointZ(?, ?, ?, 4326)" else "MakePoint(?, ?, 4326)"
                            }, $srid))",
                    if (is3D)
                        arrayOf(
                            point.name,
                            String.format(Locale.ENGLISH, "%.3f", point.height),
                            point.customAttributes?.get("code"),
                            point.quickCode ?: "",
                            point.x,
                            point.y,
                            point.height
                        )
                    else
                        arrayOf(
                            point.name,
                            point.customAttributes?.get("code"),
                            point.quickCode ?: "",
                            point.x,
                            point.y
                        )
                ).use {
                    it?.moveToNext()
                }
            }
            // Reports that all points are loaded, before the DXF is written.
            update()

            // Stacks text labels to the right of each point, 0.02 units away in x, at 0.04 text
            // height. In 3D the y offsets are +0.05 for P, 0 for E, -0.05 for N, -0.1 for H, -0.15
            // for C and -0.2 for Q. The 2D query has no H row, so C moves up to -0.1 and Q to
            // -0.15. E and N read the transformed geometry's X and Y, so they show coordinates in
            // srid, with five decimals. Code and quick-code labels are left out when blank or
            // NULL.
            val layerSQL = if (is3D)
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
select 'label_quick_code' as layer, st_translate(geom, 0.02, -0.2, 0) as geom, printf('Q: %s', quickCode) as label, 0.04 as height, 0 as rotation from point where trim(quickCode, ' ') != ''
union
select 'geom_point' as layer, geom, null as label, null as height, null as rotation from point
            """.trimIndent()
            else
                """
               select 'label_name' as layer, st_translate(geom, 0.02, 0.05, 0) as geom, printf('P: %s', name) as label, 0.04 as height, 0 as rotation from point where trim(name, ' ') != '' 
                union 
                select 'label_easting' as layer, st_translate(geom, 0.02,  0, 0) as geom, printf('E: %.5f', X(geom)) as label, 0.04 as height, 0 as rotation from point
                union
                select 'label_northing' as layer, st_translate(geom, 0.02, -0.05, 0) as geom, printf('N: %.5f', Y(geom)) as label, 0.04 as height, 0 as rotation from point
                union  
                select 'label_code' as layer, st_translate(geom, 0.02, -0.1, 0) as geom, printf('C: %s', code) as label, 0.04 as height, 0 as rotation from point where trim(code, ' ') != '' 
                union 
                select 'label_quick_code' as layer, st_translate(geom, 0.02, -0.15, 0) as geom, printf('Q: %s', quickCode) as label, 0.04 as height, 0 as rotation from point where trim(quickCode, ' ') != '' 
                union 
                select 'geom_point' as layer, geom, null as label, null as height, null as rotation from point
             """
            // Writes every label layer and the geom_point layer in one ExportDXF call, into
            // outFile's directory under its base name, with precision 5.
            db.query(
                "select ExportDXF(?, ?, ?, ?, ?, ?, ?, ?, null, ?)",
                arrayOf(
                    outFile.parentFile,
                    outFile.nameWithoutExtension,
                    layerSQL,
                    "layer",
                    "geom",
                    "label",
                    "height",
                    "rotation",
                    5
                )
            ).use {
                // A zero from ExportDXF makes the export report failure.
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) {
                    return false
                }
            }
            return true
        }
    }


    /**
     * Combines the point, polyline and polygon exports into a single DXF. All three tables are
     * created first, then polygons, polylines and points are inserted in that order. The method
     * returns false as soon as any geometry column fails, or if ExportDXF reports zero.
     */
    fun exportProject(
        srid: Int,
        is3D: Boolean,
        rayPoints: List<Point>,
        rayPolyLines: List<MultiPoint>,
        rayPolygons: List<MultiPoint>,
        outFile: File,
        update: () -> Unit
    ): Boolean {
        // One database holds all three tables, so a single layer query can union their rows.
        Spatialite(true).use { db ->
            // create point layer
            db.execSQL(
                "create table point(name text, ${if (is3D) "height text," else ""} code text, quickCode text)"
            )
            // The point geometry dimension follows is3D, as in exportPointFile.
            db.query(
                "select AddGeometryColumn('point', 'geom', $srid, " +
                        "${if (is3D) "'POINTZ', 'XYZ'" else "'POINT' ,'XY'"}, 0)",
                arrayOf()
            ).use {
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) return false
            }

            // create polyline layer
            db.execSQL("create table polyline(name text)")
            // The polyline column is created as LINESTRINGZ/XYZ. The inserts below always write
            // three coordinates per vertex to match.
            db.query(
                "select AddGeometryColumn('polyline', 'geom', $srid, 'LINESTRINGZ', 'XYZ', 0)",
                arrayOf()
            ).use {
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) return false
            }

            // create polygon layer
            db.execSQL("create table polygon(name text)")
            // The polygon column is created as POLYGONZ/XYZ. Its ring text below always carries a
            // height for each vertex.
            db.query(
                "select AddGeometryColumn('polygon', 'geom', $srid, 'POLYGONZ', 'XYZ', 0)",
                arrayOf()
            ).use {
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) return false
            }

            // insert polygon geometries
            for (polygon in rayPolygons) {
                val points = polygon.points
                // Empty rings are skipped. The closing point is appended to a copy, so the
                // caller's list is left as it was.
                if (points.isEmpty()) continue
                val ring = points + points[0]
                polygon.points.firstOrNull()?.let { points.toMutableList().add(it) }
                // Heights are always written with four decimals here, as the polygon column is
                // XYZ. For a ring A, B, C the WKT holds A, B, C, A.
                val polygonStr = ring.joinToString(", ") {
                    "${it.x} ${it.y} ${String.format(Locale.ENGLISH, "%.4f", it.height)}"
                }
                // Reprojects from 4326 into srid on insert, and binds the name as a parameter.
                db.query(
                    "insert into polygon(geom, name) values(Transform(GeomFromEWKT(?), $srid),?)",
                    arrayOf("SRID=4326;POLYGON(($polygonStr))", polygon.name)
                ).use {
                    it?.apply { moveToNext() }
                }
            }

            // insert polyline geometries
            for (polyline in rayPolyLines) {
                // Empty polylines are skipped so that no LINESTRING() text is built.
                if (polyline.points.isEmpty()) continue
                // Every vertex is written as x y height with four decimals, to match the XYZ
                // column.
                val polylineStr = polyline.points.joinToString(", ") {
                    "${it.x} ${it.y} ${String.format(Locale.ENGLISH, "%.4f", it.height)}"
                }
                db.query(
                    "insert into polyline(geom,name) values(Transform(GeomFromEWKT(?), $srid),?)",
                    arrayOf("SRID=4326;LINESTRING($polylineStr)", polyline.name)
                ).use {
                    it?.moveToNext()
                }
            }
            // insert point features
            for (point in rayPoints) {
                // Uses the same placeholder layout as exportPointFile: seven arguments in 3D and
                // five in 2D.
                db.query(
                    "insert into point(name, ${if (is3D) "height," else ""} code, quickCode, geom) values(" +
                            "?, ?, ?, ${if (is3D) "?," else ""} Transform(${
                                if (is3D) "MakePointZ(?, ?, ?, 4326)" else "MakePoint(?, ?, 4326)"
                            }, $srid))",
                    if (is3D)
                        arrayOf(
                            point.name,
                            String.format(Locale.ENGLISH, "%.3f", point.height),
                            point.customAttributes?.get("code"),
                            point.quickCode ?: "",
                            point.x,
                            point.y,
                            point.height,
                        )
                    else
                        arrayOf(
                            point.name,
                            point.customAttributes?.get("code"),
                            point.quickCode ?: "",
                            point.x,
                            point.y,
                        )
                ).use {
                    it?.moveToNext()
                }
            }

            // Called once, after all three feature kinds are inserted.
            update() // NOTIFY THAT PUT INFO IS FINISHED

            // Joins the point label stack (with the H row only in 3D) with the name labels and
            // geometry rows of polylines and polygons. Point, polyline and polygon names all share
            // the label_name layer. Point names are prefixed "P:" and line or area names "Name:".
            // UNION drops rows that are fully duplicated.
            val layerSQL = if (is3D)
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
                select 'label_quick_code' as layer, st_translate(geom, 0.02, -0.2, 0) as geom, printf('Q: %s', quickCode) as label, 0.04 as height, 0 as rotation from point where trim(quickCode, ' ') != '' 
                union 
                select 'geom_point' as layer, geom, null as label, null as height, null as rotation from point
                union
                select 'label_name' as layer, st_translate(PointN(geom , 1), 0.01, -0.1, 0) as geom, printf('Name: %s', name) as label, 0.1 as height, 0 as rotation from polyline where trim(name, ' ') != '' 
                union
                select 'geom_polyline' as layer, geom, null as label, null as height, null as rotation from polyline
                union
                select 'label_name' as layer, st_translate(PointN(ExteriorRing(geom),1), 0.01, -0.1, 0) as geom, printf('Name: %s', name) as label, 0.1 as height, 0 as rotation from polygon where trim(name, ' ') != '' 
                union
                select 'geom_polygon' as layer, geom, null as label, null as height, null as rotation from polygon
            """
            else
                """
                select 'label_name' as layer, st_translate(geom, 0.02, 0.05, 0) as geom, printf('P: %s', name) as label, 0.04 as height, 0 as rotation from point where trim(name, ' ') != '' 
                union 
                select 'label_easting' as layer, st_translate(geom, 0.02,  0, 0) as geom, printf('E: %.5f', X(geom)) as label, 0.04 as height, 0 as rotation from point
                union
                select 'label_northing' as layer, st_translate(geom, 0.02, -0.05, 0) as geom, printf('N: %.5f', Y(geom)) as label, 0.04 as height, 0 as rotation from point
                union  
                select 'label_code' as layer, st_translate(geom, 0.02, -0.1, 0) as geom, printf('C: %s', code) as label, 0.04 as height, 0 as rotation from point where trim(code, ' ') != '' 
                union 
                select 'label_quick_code' as layer, st_translate(geom, 0.02, -0.15, 0) as geom, printf('Q: %s', quickCode) as label, 0.04 as height, 0 as rotation from point where trim(quickCode, ' ') != '' 
                union 
                select 'geom_point' as layer, geom, null as label, null as height, null as rotation from point
                union
                select 'label_name' as layer, st_translate(PointN(geom , 1), 0.01, -0.1, 0) as geom, printf('Name: %s', name) as label, 0.1 as height, 0 as rotation from polyline where trim(name, ' ') != '' 
                union
                select 'geom_polyline' as layer, geom, null as label, null as height, null as rotation from polyline
                union
                select 'label_name' as layer, st_translate(PointN(ExteriorRing(geom),1), 0.01, -0.1, 0) as geom, printf('Name: %s', name) as label, 0.1 as height, 0 as rotation from polygon where trim(name, ' ') != '' 
                union
                select 'geom_polygon' as layer, geom, null as label, null as height, null as rotation from polygon
             """
            // A single ExportDXF call writes all layers into one file named from outFile's base
            // name, at precision 5.
            db.query(
                "select ExportDXF(?, ?, ?, ?, ?, ?, ?, ?, null, ?)",
                arrayOf(
                    outFile.parentFile,
                    outFile.nameWithoutExtension,
                    layerSQL,
                    "layer",
                    "geom",
                    "label",
                    "height",
                    "rotation",
                    5
                )
            ).use {
                // Only an explicit 0 result counts as failure. A null cursor falls through to
                // true.
                if (it?.let { cursor ->
                        cursor.moveToNext()
                        cursor.getInt(0)
                    } == 0) {
                    return false
                }
            }
            return true
        }
    }

}
