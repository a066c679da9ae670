/*
 * Stores survey points as rows of the point_ray_db SQLite table and reads them back as ModelPoint
 * objects. Each row holds a fixed set of measurement columns plus extra columns added at runtime,
 * either TEXT custom fields or one column per quick code group whose value is a quick code id. The
 * readers share one SELECT: the point row is left-joined to tblQuickCode where any group column
 * equals the quick code Id, then to tblQuickCodeGroup for the group title. createPointFromCursor
 * turns each joined row into a ModelPoint, attaching the quick code and every non-default column
 * as an attribute. Queries run on dbRead and changes on dbWrite, and each method checks that its
 * handle is open before touching it.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Locale
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCodeGroup
import net.ralnetra.raysurvey.utils.StringFormatUtils
import timber.log.Timber

/**
 * Plain reads use dbRead and inserts, updates, deletes and ALTERs use dbWrite;
 * createPointFromCursor is the one read path that also deletes, through dbWrite, while a read
 * cursor is still open.
 */
class DBFuncPoints(private val dbRead: SQLiteDatabase, private val dbWrite: SQLiteDatabase) {

    companion object {

        /**
         * Aliases given to joined quick code columns in every SELECT; createPointFromCursor reads
         * them by these names and also removes the same literal strings from the attribute list,
         * so both places must change together.
         */
        const val QuickCodeId = "QId"
        const val QuickCodeTitle = "QCode"
        const val QuickCodeGroup = "QGroup"


        /**
         * Static so it can run on a database handle before any instance exists; IF NOT EXISTS
         * makes repeated calls harmless. prepareData does not write the picture column, which is
         * set only through updatePointPicture.
         */
        fun createPointTable(db: SQLiteDatabase) {
            val query = "CREATE TABLE IF NOT EXISTS point_ray_db (" +
                    "id_ray_db INTEGER primary key autoincrement, " +
                    "name_ray_db TEXT, " +
                    "date_ray_db TEXT, " +
                    "caster_ip_ray_db TEXT, " +
                    "mount_point_ray_db TEXT, " +
                    "pitch_tilt_ray_db REAL, " +
                    "roll_tilt_ray_db REAL, " +
                    "head_tilt_ray_db REAL, " +
                    "lat_ray_db REAL, " +
                    "lon_ray_db REAL, " +
                    "height_ray_db REAL, " +
                    "ant_height_ray_db REAL, " +
                    "base_lat_ray_db REAL, " +
                    "base_lon_ray_db REAL, " +
                    "base_height_ray_db REAL, " +
                    "hdop_ray_db REAL, " +
                    "vdop_ray_db REAL, " +
                    "pdop_ray_db REAL, " +
                    "hrms_ray_db REAL, " +
                    "vrms_ray_db REAL, " +
                    "num_sat_used_ray_db INTEGER, " +
                    "num_sat_tracked_ray_db INTEGER, " +
                    "age_ray_db INTEGER, " +
                    "class_ray_db INTEGER, " +
                    "nav_mode_ray_db INTEGER, " +
                    "is_tilt_corrected_ray_db INTEGER, " +
                    "symbol INTEGER, " +
                    "picture TEXT, " +
                    "sigma_ray_db INTEGER, " +
                    "caster_user_ray_db TEXT" +
                    ");"
            db.execSQL(query)
        }
    }

    private val table = "point_ray_db"

    /**
     * Wraps a column name in double quotes and doubles any quote inside it, so group titles and
     * field names with spaces or quotes can act as column names; for example My "A" becomes "My
     * ""A""".
     */
    private fun quoteIdentifier(name: String): String =
        "\"" + name.replace("\"", "\"\"") + "\""

    /**
     * Mutates the given point: an empty date is filled with the current date, prepareData trims
     * the name, and id receives the new rowid, or -1 when the insert fails, which makes the result
     * false.
     */
    fun insertData(point: ModelPoint): Boolean {
        if (dbWrite.isOpen) {
            if (point.date.isEmpty()) {
                point.date = StringFormatUtils.getCurrentDateUS()
            }
            val cv = prepareData(point)
            point.id = dbWrite.insert(table, null, cv)
            return point.id != -1L
        }
        return false
    }

    /**
     * The row is found by point.id, so the point must already have been inserted. prepareData
     * runs, trimming the name on the object, even when dbWrite turns out to be closed; true only
     * if at least one row changed.
     */
    fun updatePoint(point: ModelPoint?): Boolean {
        if (point != null) {
            val cv = prepareData(point)
            return dbWrite.isOpen && dbWrite.update(table, cv, "id_ray_db = ${point.id}", null) != 0
        }
        return false
    }

    /**
     * The ContentValues keys are used as column names, so every custom field key must already
     * exist as a column, normally added by addCustomField, or the insert or update fails.
     */
    private fun prepareData(p: ModelPoint): ContentValues {
        val cv = ContentValues()

        // Trimming happens on the caller's object, so after insert or update the in-memory name
        // matches what is stored.
        p.name = StringFormatUtils.trim(p.name)

        cv.put("name_ray_db", p.name)
        cv.put("date_ray_db", p.date)
        cv.put("caster_ip_ray_db", p.casterIP)
        cv.put("mount_point_ray_db", p.mountPoint)
        // Stored as an index and rebuilt with PointClass.createByIndex when read.
        cv.put("class_ray_db", p.classType.index)
        cv.put("pitch_tilt_ray_db", p.pitch)
        cv.put("roll_tilt_ray_db", p.roll)
        cv.put("head_tilt_ray_db", p.head)
        cv.put("lat_ray_db", p.lat)
        cv.put("lon_ray_db", p.lon)
        cv.put("height_ray_db", p.height)
        cv.put("ant_height_ray_db", p.antHeight)
        cv.put("hdop_ray_db", p.hdop)
        cv.put("vdop_ray_db", p.vdop)
        cv.put("pdop_ray_db", p.pdop)
        cv.put("hrms_ray_db", p.hrms)
        cv.put("vrms_ray_db", p.vrms)
        cv.put("base_lat_ray_db", p.baseLat)
        cv.put("base_lon_ray_db", p.baseLon)
        cv.put("base_height_ray_db", p.baseHeight)
        cv.put("age_ray_db", p.age)
        cv.put("nav_mode_ray_db", p.navMode)
        cv.put("num_sat_used_ray_db", p.numSatUsed)
        cv.put("num_sat_tracked_ray_db", p.numSatTracked)
        cv.put("is_tilt_corrected_ray_db", p.isTiltCorrected)
        cv.put("caster_user_ray_db", p.casterUsername)
        // Stored by enum ordinal and rebuilt with values()[ordinal], so reordering SigmaMode
        // constants changes the meaning of existing rows, and an ordinal beyond the enum's size
        // throws on read.
        cv.put("sigma_ray_db", p.sigmaMode.ordinal)
        // Custom field keys are quoted with quoteIdentifier before becoming column names.
        if (!p.customFields.isNullOrEmpty()) {
            for (item in p.customFields) {
                cv.put(quoteIdentifier(item.key), item.value)
            }
        }
        return cv
    }


    /**
     * Removes rows only; added custom and group columns stay. With AUTOINCREMENT, SQLite keeps the
     * highest used id, so new points continue numbering after the deleted ones.
     */
    fun deleteAllPoint() {
        if (dbWrite.isOpen) {
            dbWrite.delete(table, null, null)
        }
    }

    fun deletePoint(id: Long): Boolean {
        if (dbWrite.isOpen) {
            // True when a row with that id existed and was removed.
            return dbWrite.delete(table, "id_ray_db = $id", null) != 0
        }
        return false
    }

    fun allFields(): ArrayList<String> {
        val fields = ArrayList<String>()
        if (dbRead.isOpen) {
            dbRead.rawQuery("PRAGMA table_info('$table')", arrayOf()).use { c ->
                if (c.moveToFirst()) {
                    do {
                        val name = c.getString(c.getColumnIndex("name"))
                        fields.add(name)
                    } while (c.moveToNext())
                }
            }
        }
        return fields
    }

    /**
     * Maps each id to its name, sized from the row count; an empty map when the table is empty or
     * dbRead is closed.
     */
    fun allPointNames(): HashMap<Long, String> {
        if (dbRead.isOpen) {
            val nameCursor = dbRead.query(
                table,
                arrayOf("id_ray_db", "name_ray_db"),
                null,
                null,
                null,
                null,
                null
            )
            nameCursor.use { c ->
                val result = HashMap<Long, String>(c.count)
                if (c.moveToFirst()) {
                    do {

                        val id = c.getLong(c.getColumnIndex("id_ray_db"))
                        val name = c.getString(c.getColumnIndex("name_ray_db"))

                        result[id] = name
                    } while (c.moveToNext())
                }
                return result
            }
        }
        return HashMap()
    }

    /**
     * Returns the points whose ids are in ids, ordered by their position in ids; ids missing from
     * the table leave nothing behind.
     */
    fun getAllPoint(ids: List<Long>, sortBy: Int): List<ModelPoint> {
        if (dbRead.isOpen) {
            // Returning early keeps ids[0] below from throwing on an empty list.
            if (ids.isEmpty()) return ArrayList()
            var stringCase = ""
            val groups = quickCodeGroups()
            // Builds the join condition from the group titles; for groups Road and Tree it yields
            // t1."Road" = t2.Id OR t1."Tree" = t2.Id. With no groups the ON clause becomes 0,
            // which matches nothing, so quick code columns come back NULL. A point whose group
            // columns match two quick codes yields one row per match.
            for (i in groups.indices) {
                stringCase += " t1.${quoteIdentifier(groups[i].title)} = t2.Id ${if (i + 1 < groups.size) " OR " else ""}"
            }
            var where = ""
            where = if (ids.size == 1) {
                " WHERE t1.id_ray_db IN(${ids[0]})"
            } else {
                var w = " WHERE t1.id_ray_db IN(${ids[0]}"
                for (i in 1 until ids.size) {
                    w += " ," + ids[i]
                }
                "$w)"
            }
            var order = ""
            // 0 and 1 sort by id ascending and descending, 2 and 3 by name; any other value leaves
            // the query without ORDER BY.
            when (sortBy) {
                0 -> order = " ORDER BY t1.id_ray_db "
                1 -> order = " ORDER BY t1.id_ray_db DESC"
                2 -> order = " ORDER BY t1.name_ray_db "
                3 -> order = " ORDER BY t1.name_ray_db DESC"
            }

            val sql = "SELECT t1.*, " +
                    "t2.Id as $QuickCodeId, " +
                    "t2.Code as $QuickCodeTitle," +
                    "t2.Color," +
                    "t2.Style," +
                    "t2.Size, " +
                    "t3.[Title] as $QuickCodeGroup " +
                    " FROM " + table + " t1 " +
                    "left join " +
                    "tblQuickCode t2 " +
                    " on " + stringCase.ifEmpty { "0" } +
                    " left join tblQuickCodeGroup t3 on t2.GroupId = t3.Id " +
                    where +
                    order

            dbRead.rawQuery(sql, null).use { c ->

                // Each point is placed at the position of its id in the requested list
                val result = ArrayList<ModelPoint?>(c.count)
                for (i in ids.indices) {
                    result.add(null)
                }
                if (c.moveToFirst()) {
                    do {
                        val modelPoint = createPointFromCursor(c)
                        if (modelPoint != null)
                            // The WHERE IN clause returns only ids from the list, so indexOf
                            // always finds a slot. With duplicate ids only the first slot is
                            // filled, and when one point comes back in several joined rows the
                            // later row replaces the earlier one.
                            result[ids.indexOf(modelPoint.id)] = modelPoint
                    } while (c.moveToNext())
                }
                // Drops slots left empty by missing ids, duplicates or placeholders deleted during
                // reading; for ids [5, 3] with 3 absent the result is just point 5.
                val result2 = ArrayList<ModelPoint>()
                for (item in result) {
                    if (item != null) {
                        result2.add(item)
                    }
                }
                return result2
            }
        }
        return ArrayList()
    }

    /**
     * Loads every quick code group; its titles name the point columns used in the join conditions.
     */
    private fun quickCodeGroups(): List<ModelQuickCodeGroup> {
        val result: MutableList<ModelQuickCodeGroup> = mutableListOf()
        if (dbRead.isOpen) {
            dbRead.query("tblQuickCodeGroup", null, null, null, null, null, null)
                .use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            result.add(getModelQuickCodeGroup(cursor))
                        } while (cursor.moveToNext())
                    }
                }
        }
        return result
    }

    /**
     * Reads by column position, so tblQuickCodeGroup must keep id, title, code and a visibility
     * flag in columns 0 to 3; only the value 1 counts as visible.
     */
    private fun getModelQuickCodeGroup(cursor: Cursor): ModelQuickCodeGroup {
        val id = cursor.getLong(0)
        val title = cursor.getString(1)
        val code = cursor.getString(2)
        val isVisible = cursor.getInt(3) == 1
        return ModelQuickCodeGroup(id, title, code, isVisible)
    }

    /**
     * Same join as getAllPoint but with no filter and no ORDER BY, so rows come back in the order
     * SQLite produces.
     */
    fun allPoint(): List<ModelPoint> {
        if (dbRead.isOpen) {

            var stringCase = ""
            val groups = quickCodeGroups()
            for (i in groups.indices) {
                stringCase += " t1.${quoteIdentifier(groups[i].title)} = t2.Id ${if (i + 1 < groups.size) " OR " else ""}"
            }

            val sql = "SELECT t1.*, " +
                    "t2.Id as $QuickCodeId, " +
                    "t2.Code as $QuickCodeTitle," +
                    "t2.Color," +
                    "t2.Style," +
                    "t2.Size, " +
                    "t3.[Title] as $QuickCodeGroup " +
                    " FROM " + table + " t1 " +
                    "left join " +
                    "tblQuickCode t2 " +
                    " on " + stringCase.ifEmpty { "0" } +
                    " left join tblQuickCodeGroup t3 on t2.GroupId = t3.Id"

            dbRead.rawQuery(sql, null).use { c ->
                val result = ArrayList<ModelPoint>()
                if (c.moveToFirst()) {
                    do {
                        val modelPoint = createPointFromCursor(c)
                        if (modelPoint != null) {
                            result.add(modelPoint)
                        }
                    } while (c.moveToNext())
                }
                return result
            }
        }
        return ArrayList()
    }


    /**
     * Returns null for a placeholder row after deleting it, and callers skip nulls, so their lists
     * can be shorter than the cursor. Column lookups go by name, so the caller's SELECT must
     * include t1.* and the quick code aliases.
     */
    private fun createPointFromCursor(c: Cursor): ModelPoint? {
        val pName = c.getString(c.getColumnIndex("name_ray_db"))
        val pLat = c.getDouble(c.getColumnIndex("lat_ray_db"))
        val pLon = c.getDouble(c.getColumnIndex("lon_ray_db"))
        // Leftover temporary points without a position are removed instead of returned
        if (pName == "tmp" && pLat == 0.0 && pLon == 0.0) {
            // The delete goes through dbWrite while the caller is still iterating its read cursor
            // on the same table.
            val deletedPointId = c.getLong(c.getColumnIndex("id_ray_db"))
            deletePoint(deletedPointId)
            return null
        }

        val p = ModelPoint(
            c.getLong(c.getColumnIndex("id_ray_db")),
            name = c.getString(c.getColumnIndex("name_ray_db")),
            date = c.getString(c.getColumnIndex("date_ray_db")),
            lat = c.getDouble(c.getColumnIndex("lat_ray_db")),
            lon = c.getDouble(c.getColumnIndex("lon_ray_db")),
            height = c.getDouble(c.getColumnIndex("height_ray_db")),
            antHeight = c.getFloat(c.getColumnIndex("ant_height_ray_db")),
            baseLat = c.getDouble(c.getColumnIndex("base_lat_ray_db")),
            baseLon = c.getDouble(c.getColumnIndex("base_lon_ray_db")),
            baseHeight = c.getDouble(c.getColumnIndex("base_height_ray_db")),
            hdop = c.getFloat(c.getColumnIndex("hdop_ray_db")),
            vdop = c.getFloat(c.getColumnIndex("vdop_ray_db")),
            pdop = c.getFloat(c.getColumnIndex("pdop_ray_db")),
            hrms = c.getFloat(c.getColumnIndex("hrms_ray_db")),
            vrms = c.getFloat(c.getColumnIndex("vrms_ray_db")),
            numSatUsed = c.getInt(c.getColumnIndex("num_sat_used_ray_db")),
            numSatTracked = c.getInt(c.getColumnIndex("num_sat_tracked_ray_db")),
            age = c.getInt(c.getColumnIndex("age_ray_db")),
            navMode = c.getInt(c.getColumnIndex("nav_mode_ray_db")),
            pitch = c.getFloat(c.getColumnIndex("pitch_tilt_ray_db")),
            roll = c.getFloat(c.getColumnIndex("roll_tilt_ray_db")),
            head = c.getFloat(c.getColumnIndex("head_tilt_ray_db")),
            classType = PointClass.createByIndex(c.getInt(c.getColumnIndex("class_ray_db"))),
            casterIP = c.getString(c.getColumnIndex("caster_ip_ray_db")),
            mountPoint = c.getString(c.getColumnIndex("mount_point_ray_db")),
            isTiltCorrected = c.getInt(c.getColumnIndex("is_tilt_corrected_ray_db")),
            pictureURI = c.getString(c.getColumnIndex("picture")),
            casterUsername = c.getString(c.getColumnIndex("caster_user_ray_db")) ?: "",
            sigmaMode = ModelPoint.SigmaMode.values()[c.getInt(c.getColumnIndex("sigma_ray_db"))]
        )
        // The group title is present only when a quick code matched and its GroupId exists in
        // tblQuickCodeGroup; otherwise it is empty and quickCode keeps the default from
        // ModelPoint's constructor.
        p.quickCodeGroup = c.getString(c.getColumnIndex(QuickCodeGroup)) ?: ""
        if (p.quickCodeGroup.isNotEmpty()) {
            p.quickCode = ModelQuickCode(
                c.getLong(c.getColumnIndex(QuickCodeId)),
                c.getString(c.getColumnIndex(QuickCodeTitle)),
                c.getString(c.getColumnIndex("Style")),
                c.getString(c.getColumnIndex("Color")),
                "",
                -1L,
                true,
                c.getInt(c.getColumnIndex("Size"))
            )
        }

        // Every column not in DatabaseHandler.allDefaultColumns and not one of the six join
        // aliases becomes a string attribute, NULL turned into an empty string, so custom fields
        // added later appear without changes here.
        val colNames = ArrayList<String>(c.columnNames.size)
        colNames.addAll(c.columnNames.toList())
        val removeArray = arrayListOf("QId", "QCode", "Color", "Style", "Size", "QGroup")
        colNames.removeAll(DatabaseHandler.allDefaultColumns)
        colNames.removeAll(removeArray)

        for (name in colNames) {
            var attribute = c.getString(c.getColumnIndex(name))
            if (attribute == null) attribute = ""
            p.addAttribute(name, attribute)
        }

        return p
    }

    /**
     * Name of the newest row by id, limited to one class when pointClass is given; an empty string
     * when nothing matches or dbRead is closed.
     */
    fun getLastPointName(pointClass: PointClass?): String {
        var res = ""
        if (dbRead.isOpen) {
            val whereArray = ArrayList<String>()
            if (pointClass != null) {
                whereArray.add(pointClass.index.toString())
            }
            // With no class the selection is null and the argument array empty, so the whole table
            // is considered.
            val where = if (pointClass != null) "class_ray_db = ?" else null
            dbRead.query(
                table,
                null,
                where,
                whereArray.toTypedArray(),
                null,
                null,
                "id_ray_db DESC",
                "1"
            ).use { c ->
                if (c.moveToFirst()) {
                    res = c.getString(c.getColumnIndex("name_ray_db"))
                }
            }
        }
        return res
    }

    /**
     * Pages backwards by id: rows with id below maxId, newest first, at most limit rows. With
     * maxId 100 and limit 20, ids 99 and downward are returned; the caller passes the smallest id
     * of a page as the next maxId.
     */
    fun getSomePoints(
        name: String?,
        pointClass: PointClass?,
        maxId: Long,
        limit: Int
    ): ArrayList<ModelPoint> {
        if (dbRead.isOpen) {
            var stringCase = ""
            val groups = quickCodeGroups()
            // The prefix increment both advances to the next group and tests whether another
            // follows, giving the same text as the for loops elsewhere.
            var i = 0
            while (i < groups.size) {
                stringCase += " t1." + quoteIdentifier(groups[i].title) + " = t2.Id " + if (
                    ++i < groups.size
                ) {
                    " OR "
                } else {
                    ""
                }
            }
            val args = ArrayList<String>()
            var query =
                " WHERE t1.id_ray_db < $maxId "
            // Case-insensitive substring match: the column is lowered in SQL and the argument with
            // an English locale, then wrapped in % on both sides.
            if (!name.isNullOrEmpty()) {
                query += " AND LOWER(t1.name_ray_db) LIKE ?"
                args.add("%${name.lowercase(Locale.ENGLISH)}%")
            }
            if (null != pointClass) query += " AND t1.class_ray_db = ${pointClass.index}"
            val limitQuery = " LIMIT $limit"
            val sql = "SELECT t1.*, " +
                    "t2.Id as $QuickCodeId, " +
                    "t2.Code as $QuickCodeTitle," +
                    "t2.Color," +
                    "t2.Style," +
                    "t2.Size, " +
                    "t3.[Title] as $QuickCodeGroup " +
                    " FROM " + table + " t1 " +
                    "left join " +
                    "tblQuickCode t2 " +
                    " on " + stringCase.ifEmpty { "0" } +
                    " left join tblQuickCodeGroup t3 on t2.GroupId = t3.Id " + query + " ORDER BY t1.id_ray_db DESC" + limitQuery
            dbRead.rawQuery(sql, args.toTypedArray()).use { c ->

                val list = ArrayList<ModelPoint>()
                // Placeholders deleted during reading are skipped, so a page can be shorter than
                // limit even when older rows remain.
                if (c.moveToFirst()) {
                    do {
                        val modelPoint = createPointFromCursor(c)
                        if (modelPoint != null)
                            list.add(modelPoint)
                    } while (c.moveToNext())
                }
                return list
            }
        }
        return ArrayList()
    }

    /**
     * MAX on a TEXT column compares strings, so among P9 and P10 it picks P9, and appending 1
     * gives P91; an empty table yields NULL and the result stays empty.
     */
    fun getMaxNameValue(): String {
        if (dbRead.isOpen) {
            var result = ""
            val sql = "SELECT MAX(name_ray_db) AS NAME  FROM $table"
            dbRead.rawQuery(sql, arrayOf()).use { c ->
                if (c.moveToFirst() && !c.isNull(0)) {
                    result = c.getString(0) + "1"
                }
            }
            return result
        }

        return ""
    }

    /**
     * Pages by the sort key: lastSortValue is the id or name of the last row of the previous page
     * and "-1" requests the first page. The comparison direction follows sortBy, so each page
     * continues where the last one ended.
     */
    fun getPointsWithOrder(
        name: String?,
        pointClass: PointClass?,
        filterByQuickCode: Boolean,
        lastSortValue: String,
        limit: Int,
        sortBy: Int
    ): ArrayList<ModelPoint> {
        if (dbRead.isOpen) {
            var stringCase = ""
            val groups = quickCodeGroups()
            // Starts as " AND (" (six characters) and only grows when filterByQuickCode is set and
            // groups exist; for Road and Tree it becomes AND ( t1."Road" <> '' OR t1."Tree" <>
            // ''). Since NULL <> '' is not true, only points with a non-empty value in some group
            // column remain.
            var emptyList = " AND ("
            for (i in groups.indices) {
                stringCase += " t1." + quoteIdentifier(groups[i].title) + " = t2.Id " + if (
                    i + 1 < groups.size
                ) {
                    " OR "
                } else {
                    ""
                }
                if (filterByQuickCode) {
                    if (i > 0) {
                        emptyList += " OR t1.${quoteIdentifier(groups[i].title)} <> ''"
                    } else {
                        emptyList += " t1.${quoteIdentifier(groups[i].title)} <> ''"
                    }
                }
            }
            val args = ArrayList<String>()
            var query =
                " WHERE 1=1 "
            if (lastSortValue != "-1") {
                when (sortBy) {
                    0 -> {
                        // The key is bound as text; because id_ray_db has INTEGER affinity, SQLite
                        // converts it before comparing, so "12" compares numerically.
                        query += " AND t1.id_ray_db > ?"
                        args.add(lastSortValue)
                    }
                    1 -> {
                        query += " AND t1.id_ray_db < ?"
                        args.add(lastSortValue)
                    }
                    2 -> {
                        query += " AND t1.name_ray_db > ?"
                        args.add(lastSortValue)
                    }
                    3 -> {
                        query += " AND t1.name_ray_db < ?"
                        args.add(lastSortValue)
                    }
                }
            }
            if (!name.isNullOrEmpty()) {
                query += " AND LOWER(t1.name_ray_db) LIKE ?"
                args.add("%${name.lowercase(Locale.ENGLISH)}%")
            }
            if (null != pointClass) query += " AND t1.class_ray_db = ${pointClass.index}"
            // A length above six means at least one condition was appended, so the parenthesis is
            // closed and the filter added.
            if (emptyList.length > 6) {
                query += " $emptyList)"
            }
            var order = ""
            when (sortBy) {
                0 -> order = " ORDER BY t1.id_ray_db "
                1 -> order = " ORDER BY t1.id_ray_db DESC"
                2 -> order = " ORDER BY t1.name_ray_db "
                3 -> order = " ORDER BY t1.name_ray_db DESC"
            }

            val limitQuery = " LIMIT $limit"

            val sql = "SELECT t1.*, " +
                    "t2.Id as $QuickCodeId, " +
                    "t2.Code as $QuickCodeTitle," +
                    "t2.Color," +
                    "t2.Style," +
                    "t2.Size, " +
                    "t3.[Title] as $QuickCodeGroup " +
                    " FROM " + table + " t1 " +
                    "left join " +
                    "tblQuickCode t2 " +
                    " on " + stringCase.ifEmpty { "0" } +
                    " left join tblQuickCodeGroup t3 on t2.GroupId = t3.Id " + query + order + limitQuery
            dbRead.rawQuery(sql, args.toTypedArray()).use { c ->
                val list = ArrayList<ModelPoint>()
                if (c.moveToFirst()) {
                    do {
                        val modelPoint = createPointFromCursor(c)
                        if (modelPoint != null) list.add(modelPoint)
                    } while (c.moveToNext())
                }
                return list
            }
        }
        return ArrayList()
    }

    /**
     * Adds a TEXT column for a custom field; existing rows get NULL there, which
     * createPointFromCursor reads as an empty string. An error such as a duplicate column name is
     * logged and gives false.
     */
    fun addCustomField(field: String): Boolean {
        try {
            if (dbWrite.isOpen) {
                val sql = "ALTER TABLE '$table' ADD COLUMN ${quoteIdentifier(field)} TEXT"
                dbWrite.execSQL(sql)
                return true
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return false
    }

    /**
     * Same as addCustomField but with an INTEGER column.
     */
    fun addNewColumn(field: String): Boolean {
        try {
            if (dbWrite.isOpen) {
                val sql = "ALTER TABLE '$table' ADD COLUMN ${quoteIdentifier(field)} INTEGER"
                dbWrite.execSQL(sql)
                return true
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return false
    }

    /**
     * Writes a quick code id into the point's column named after the group, the value the join's
     * t1.group = t2.Id condition matches. The column must exist; update throws if it does not, and
     * nothing here catches that.
     */
    fun addQuickCodeId(groupName: String, quickCodeId: Long, pointId: Long): Boolean {
        val cv = ContentValues()
        cv.put(quoteIdentifier(groupName), quickCodeId)
        return if (dbWrite.isOpen) {
            dbWrite.update(table, cv, "id_ray_db = $pointId", null) != 0
        } else {
            false
        }

    }

    /**
     * Every column name not in DatabaseHandler.allDefaultColumns, so columns from both
     * addCustomField and addNewColumn appear unless that list names them; empty when dbRead is
     * closed.
     */
    fun customFields(): List<String> {
        val attributes = ArrayList<String>()
        if (dbRead.isOpen) {
            val sql = "PRAGMA table_info($table);"
            dbRead.rawQuery(sql, null).use { res ->
                if (res.moveToFirst()) {
                    do {
                        attributes.add(res.getString(res.getColumnIndex("name")))
                    } while (res.moveToNext())
                }
            }
        }
        attributes.removeAll(DatabaseHandler.allDefaultColumns)
        return attributes
    }

    /**
     * Selects matching points through getPointsWithNameAndClass and deletes exactly those ids; an
     * empty name means no name filter. The ids are returned only when something was deleted.
     */
    fun deleteAllPointByFilters(
        pointClass: PointClass?,
        filterByQuickCode: Boolean,
        name: String
    ): List<Long> {
        val list = getPointsWithNameAndClass(name, pointClass, filterByQuickCode)
        val idList = list.map { it.id }

        // For ids [4, 8] this builds "4,8," and trims it to "4,8". With no matches the clause
        // becomes IN (), which SQLite accepts and matches nothing, so the empty list is returned.
        var idString = ""
        for (id in idList) {
            idString += "$id" + ","
        }
        idString = idString.trimEnd(',')
        val where = " id_ray_db IN ($idString)"
        if (dbWrite.isOpen) {
            if (dbWrite.delete(table, where, null) > 0) {
                return idList
            }
        }
        return emptyList()
    }

    /**
     * Same filter as getPointsWithOrder without paging, ordering or limit; showEmptyAttribute
     * keeps only points with a non-empty group column, as explained there.
     */
    private fun getPointsWithNameAndClass(
        name: String,
        pClassType: PointClass?,
        showEmptyAttribute: Boolean
    ): ArrayList<ModelPoint> {
        if (dbRead.isOpen) {
            var stringCase = ""
            val groups = quickCodeGroups()
            var emptyList = " AND ("
            for (i in groups.indices) {
                stringCase += " t1." + quoteIdentifier(groups[i].title) + " = t2.Id " + if (
                    i + 1 < groups.size
                ) {
                    " OR "
                } else {
                    ""
                }
                if (showEmptyAttribute) {
                    if (i > 0)
                        emptyList += " OR t1.${quoteIdentifier(groups[i].title)} <> ''"
                    else emptyList += " t1.${quoteIdentifier(groups[i].title)} <> ''"
                }
            }
            val args = ArrayList<String>()
            var query =
                " WHERE 1=1 "
            // Replaces the whole query string, which is still only WHERE 1=1 at this point.
            if (name != "") {
                query = " WHERE 1=1  AND LOWER(t1.name_ray_db) LIKE ?"
                args.add("%${name.lowercase(Locale.ENGLISH)}%")
            }
            if (null != pClassType) query += " AND t1.class_ray_db = ${pClassType.index}"
            if (emptyList.length > 6) {
                query += " $emptyList)"
            }
            val sql = "SELECT t1.*, " +
                    "t2.Id as $QuickCodeId, " +
                    "t2.Code as $QuickCodeTitle," +
                    "t2.Color," +
                    "t2.Style," +
                    "t2.Size, " +
                    "t3.[Title] as $QuickCodeGroup " +
                    " FROM " + table + " t1 " +
                    "left join " +
                    "tblQuickCode t2 " +
                    " on " + stringCase.ifEmpty { "0" } +
                    " left join tblQuickCodeGroup t3 on t2.GroupId = t3.Id " + query
            dbRead.rawQuery(sql, args.toTypedArray()).use { c ->

                val list = ArrayList<ModelPoint>()
                if (c.moveToFirst()) {
                    do {
                        val modelPoint = createPointFromCursor(c)
                        if (modelPoint != null)
                            list.add(modelPoint)
                    } while (c.moveToNext())
                }
                return list
            }
        }
        return ArrayList()
    }

    /**
     * Returns the first joined row, so with two matching quick codes only one is attached. A
     * placeholder row is deleted and null returned.
     */
    fun getPointById(id: Long): ModelPoint? {
        if (dbRead.isOpen) {
            var stringCase = ""
            val groups = quickCodeGroups()
            var i = 0
            while (i < groups.size) {
                stringCase += " t1." + quoteIdentifier(groups[i].title) + " = t2.Id " + if (
                    ++i < groups.size
                ) {
                    " OR "
                } else {
                    ""
                }
            }

            // id_ray_db exists only in the point table, so the unqualified name is unambiguous
            // after the joins.
            val where = " WHERE id_ray_db=$id"
            val sql = "SELECT t1.*, " +
                    "t2.Id as $QuickCodeId, " +
                    "t2.Code as $QuickCodeTitle," +
                    "t2.Color," +
                    "t2.Style," +
                    "t2.Size, " +
                    "t3.[Title] as $QuickCodeGroup " +
                    " FROM " + table + " t1 " +
                    "left join " +
                    "tblQuickCode t2 " +
                    " on " + stringCase.ifEmpty { "0" } +
                    " left join tblQuickCodeGroup t3 on t2.GroupId = t3.Id " + where
            dbRead.rawQuery(sql, null).use { c ->
                if (c.moveToFirst()) {
                    return createPointFromCursor(c)
                }
                return null
            }
        }
        return null
    }

    /**
     * Plain existence check without the join or placeholder handling, so it returns true for a
     * placeholder row that getPointById would delete.
     */
    fun pointIsExistById(id: Long): Boolean {
        if (dbRead.isOpen) {
            dbRead.rawQuery(
                "SELECT * FROM $table  WHERE id_ray_db=$id",
                null
            ).use { c -> return c.moveToFirst() }

        }
        return false
    }

    /**
     * Returns the whole input list when at least one row was deleted, even if some ids did not
     * exist: for [3, 99] with only 3 present, both come back. An empty list deletes nothing and
     * returns an empty list.
     */
    fun deletePointsByIds(selectedIds: List<Long>): List<Long> {
        var idList = ""
        for (p in selectedIds) {
            idList += "$p,"
        }
        idList = idList.trimEnd(',')
        val where = " id_ray_db  IN ($idList)"
        return if (dbWrite.isOpen) {
            if (dbWrite.delete(table, where, null) > 0) {
                selectedIds
            } else emptyList()
        } else emptyList()
    }

    /**
     * Writes into caster_ip_ray_db, the same column prepareData fills from casterIP, so a later
     * insertData or updatePoint overwrites this status.
     */
    fun addRTKStatus(id: Long, status: String): Boolean {
        val cv = ContentValues()
        cv.put("caster_ip_ray_db", status)
        return if (dbWrite.isOpen) {
            dbWrite.update(table, cv, "id_ray_db = $id", null) != 0
        } else {
            false
        }
    }

    /**
     * A null pictureName stores NULL. insertData and updatePoint do not touch this column, so an
     * update keeps the picture.
     */
    fun updatePointPicture(id: Long, pictureName: String?): Boolean {
        val cv = ContentValues()
        cv.put("picture", pictureName)
        return if (dbWrite.isOpen) {
            dbWrite.update(table, cv, "id_ray_db = $id", null) != 0
        } else {
            false
        }
    }

    /**
     * Exact, case-sensitive match; stored names are trimmed by prepareData, so an argument with
     * surrounding spaces does not match.
     */
    fun checkPointNameIsExist(pointName: String): Boolean {
        if (dbRead.isOpen) {
            dbRead.rawQuery(
                "SELECT * FROM $table where name_ray_db = ?", arrayOf(
                    pointName
                )
            )
                .use { c -> return c.moveToFirst() }
        }
        return false
    }

    /**
     * Prefix match: P1 matches P1, P10 and P1a. SQLite's LIKE ignores ASCII case by default, so
     * p10 matches too.
     */
    fun checkSamePointNameIsExist(pointName: String): Boolean {
        if (dbRead.isOpen) {
            dbRead.rawQuery(
                "SELECT * FROM $table where name_ray_db LIKE ? ",
                arrayOf("$pointName%")
            ).use { c -> return c.moveToFirst() }
        }
        return false
    }

    /**
     * Counts every row, including placeholders the readers would delete; -1 only when dbRead is
     * closed.
     */
    fun pointsCount(): Int {
        if (dbRead.isOpen) {
            dbRead.rawQuery("SELECT COUNT(*) FROM $table", null).use { c ->
                if (c.moveToFirst()) {
                    return c.getInt(0)
                }
            }
        }
        return -1
    }

    /**
     * Newest MEASURE-class row by id; if that row is a placeholder it is deleted and null is
     * returned without checking the next one.
     */
    fun getLastMeasurePoint(): ModelPoint? {
        if (dbRead.isOpen) {
            var stringCase = ""
            val groups = quickCodeGroups()
            var i = 0
            while (i < groups.size) {
                stringCase += " t1." + quoteIdentifier(groups[i].title) + " = t2.Id " + if (
                    ++i < groups.size
                ) {
                    " OR "
                } else {
                    ""
                }
            }
            // LIMIT 1 applies to joined rows, so only one quick code match is kept.
            val where = " WHERE class_ray_db=${PointClass.MEASURE.index} ORDER By id_ray_db DESC LIMIT 1"
            val sql = "SELECT t1.*, " +
                    "t2.Id as $QuickCodeId, " +
                    "t2.Code as $QuickCodeTitle," +
                    "t2.Color," +
                    "t2.Style," +
                    "t2.Size, " +
                    "t3.[Title] as $QuickCodeGroup " +
                    " FROM " + table + " t1 " +
                    "left join " +
                    "tblQuickCode t2 " +
                    " on " + stringCase.ifEmpty { "0" } +
                    " left join tblQuickCodeGroup t3 on t2.GroupId = t3.Id " + where
            dbRead.rawQuery(sql, null).use { c ->
                if (c.moveToFirst()) {
                    return createPointFromCursor(c)
                }
            }
        }
        return null
    }

}
