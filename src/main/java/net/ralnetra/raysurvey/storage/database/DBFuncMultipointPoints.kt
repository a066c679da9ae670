/*
 * Stores survey points in one SQLite table and rebuilds them as ModelPoint objects. The companion
 * creates the table; insertData and updatePoint turn a point into ContentValues through
 * prepareData, and getAllPoint rebuilds points from cursor rows through createPointFromCursor.
 * Reads use dbRead and writes use dbWrite, and each public method first checks that its handle is
 * open, returning false or an empty list when it is not. Reading can also write: a row named "tmp"
 * with zero latitude and longitude is deleted through deletePoint while the cursor is still being
 * walked.
 */
package net.ralnetra.raysurvey.storage.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.StringFormatUtils

class DBFuncMultipointPoints(private val dbRead: SQLiteDatabase, private val dbWrite: SQLiteDatabase) {


    /**
     * This name must match the literal in createMultipointPointTable, because that SQL spells the
     * table name out instead of using this field.
     */
    private val table = "multipoint_points_ray_db"

    companion object {

        /**
         * IF NOT EXISTS leaves an existing table and its rows untouched. Columns are read and
         * written by name, so a column added here also needs matching lines in prepareData and
         * createPointFromCursor.
         */
        fun createMultipointPointTable(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS multipoint_points_ray_db (" +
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
                        "ant_height_ray_db REAL" +
                        ", base_lat_ray_db REAL" +
                        ", base_lon_ray_db REAL" +
                        ", base_height_ray_db REAL" +
                        ", hdop_ray_db REAL" +
                        ", vdop_ray_db REAL" +
                        ", pdop_ray_db REAL" +
                        ", hrms_ray_db REAL" +
                        ", vrms_ray_db REAL" +
                        ", num_sat_used_ray_db INTEGER" +
                        ", num_sat_tracked_ray_db INTEGER" +
                        ", age_ray_db INTEGER" +
                        ", class_ray_db INTEGER" +
                        ", nav_mode_ray_db INTEGER" +
                        ", is_tilt_corrected_ray_db INTEGER" +
                        ",sigma_ray_db INTEGER" +
                        ",caster_user_ray_db TEXT" +
                        ");"
            )
        }
    }


    /**
     * Writes the point's ContentValues as a new row. It stores the row id that SQLite returns back
     * into point.id, so the caller's object refers to the stored row afterwards. An empty date is
     * set to the current date first. The result is true only when insert did not return -1.
     */
    fun insertData(point: ModelPoint): Boolean {
        var flag = false
        if (dbWrite.isOpen) {
            if (point.date.isEmpty())
                point.date = StringFormatUtils.currentDateUS
            val values = prepareData(point)
            point.id = dbWrite.insert(
                table,
                null,
                values
            )
            if (point.id != -1L)
                flag = true
        }
        return flag
    }


    /**
     * Overwrites every mapped column of the row whose id equals point.id. The result is true when
     * at least one row changed, so an id with no row gives false.
     */
    fun updatePoint(point: ModelPoint): Boolean {
        var flag = false
        if (dbWrite.isOpen) {
            val values = prepareData(point)
            val affectedRows = dbWrite.update(
                table,
                values, "id_ray_db = " + point.id,
                null
            ).toLong()
            if (affectedRows != 0L)
                flag = true
        }

        return flag
    }

    /**
     * The result is true only when a row with this id existed and was removed.
     */
    fun deletePoint(id: Long): Boolean {
        var flag = false
        if (dbWrite.isOpen) {
            val effectedRows = dbWrite.delete(table, "id_ray_db = $id", null)
            if (effectedRows != 0)
                flag = true
        }
        return flag

    }

    /**
     * The result follows the order of ids, not the sortBy order, because each row is placed in the
     * slot of its id. Ids with no row are left out. An empty ids list, or a closed dbRead, gives
     * an empty list without running a query.
     */
    fun getAllPoint(ids: List<Long>, sortBy: Int): List<ModelPoint> {
        if (dbRead.isOpen) {
            val query: String
            query = if (ids.isEmpty()) return ArrayList()
            else {
                if (ids.size == 1)
                    "id_ray_db IN(?)"
                else {
                    // Builds one placeholder per id, so three ids give "id_ray_db IN(? ,? ,?)".
                    var q = "id_ray_db IN(?"
                    for (i in 1 until ids.size)
                        q += " ,?"
                    q += ")"
                    q
                }
            }
            // Ids are bound as string arguments, one for each placeholder.
            val args = Array(ids.size) { "" + ids[it] }

            val order: String?
            when (sortBy) {
                0 -> order = "id_ray_db"
                1 -> order = "id_ray_db DESC"
                2 -> order = "name_ray_db"
                3 -> order = "name_ray_db DESC"
                -1 -> order = null
                else -> {
                    order = null
                }
            }
            dbRead.query(
                table,
                null,
                query,
                args,
                null,
                null,
                order
            ).use { cursor ->
                val pointsList = ArrayList<ModelPoint>()
                // One slot per requested id, so the result keeps the order of ids
                val orderedPointsList: MutableList<ModelPoint?> =
                    ArrayList(cursor.count)
                // The capacity given to ArrayList creates no elements, so the slots are filled
                // with null here; without this, the indexed set below would throw.
                for (i in ids.indices)
                    orderedPointsList.add(null)
                if (cursor.moveToFirst()) {
                    do {
                        val point = createPointFromCursor(cursor)
                        if (point != null) {
                            // indexOf returns the first position of the id. When ids holds
                            // duplicates, only that first slot is filled and the point appears
                            // once.
                            val idIndex = ids.indexOf(point.id)
                            orderedPointsList[idIndex] = point
                        }
                    } while (cursor.moveToNext())
                }
                // Null slots, for ids with no row or for tmp rows that were deleted, are dropped,
                // so the list can be shorter than ids.
                for (e in orderedPointsList)
                    if (e != null)
                        pointsList.add(e)

                return pointsList
            }
        } else
            return ArrayList()
    }

    /**
     * Reads the cursor's current row by column name into a ModelPoint, or returns null after
     * deleting the row. The lint suppression covers getColumnIndex possibly returning -1; every
     * name read here appears in createMultipointPointTable.
     */
    @SuppressLint("Range")
    private fun createPointFromCursor(c: Cursor): ModelPoint? {
        // Temporary points without coordinates are removed instead of returned
        if (c.getString(c.getColumnIndex("name_ray_db"))
                .equals("tmp") && c.getDouble(c.getColumnIndex("lat_ray_db")) == 0.0 && c.getDouble(
                c.getColumnIndex("lon_ray_db")
            ) == 0.0
        ) {
            // The delete runs through dbWrite while the dbRead cursor is still open, and
            // getAllPoint then skips the null result.
            deletePoint(c.getLong(c.getColumnIndex("id_ray_db")))
            return null
        }
        val id = c.getLong(c.getColumnIndex("id_ray_db"))
        val name = c.getString(c.getColumnIndex("name_ray_db"))
        val date = c.getString(c.getColumnIndex("date_ray_db"))
        val lat = c.getDouble(c.getColumnIndex("lat_ray_db"))
        val lon = c.getDouble(c.getColumnIndex("lon_ray_db"))
        val height = c.getDouble(c.getColumnIndex("height_ray_db"))
        val antHeight = c.getFloat(c.getColumnIndex("ant_height_ray_db"))
        val baseLat = c.getDouble(c.getColumnIndex("base_lat_ray_db"))
        val baseLon = c.getDouble(c.getColumnIndex("base_lon_ray_db"))
        val baseHeight = c.getDouble(c.getColumnIndex("base_height_ray_db"))
        val hdop = c.getFloat(c.getColumnIndex("hdop_ray_db"))
        val vdop = c.getFloat(c.getColumnIndex("vdop_ray_db"))
        val pdop = c.getFloat(c.getColumnIndex("pdop_ray_db"))
        val hrms = c.getFloat(c.getColumnIndex("hrms_ray_db"))
        val vrms = c.getFloat(c.getColumnIndex("vrms_ray_db"))
        val numSatUsed = c.getInt(c.getColumnIndex("num_sat_used_ray_db"))
        val numSatTracked = c.getInt(c.getColumnIndex("num_sat_tracked_ray_db"))
        val age = c.getInt(c.getColumnIndex("age_ray_db"))
        val navMode = c.getInt(c.getColumnIndex("nav_mode_ray_db"))
        val pitch = c.getFloat(c.getColumnIndex("pitch_tilt_ray_db"))
        val roll = c.getFloat(c.getColumnIndex("roll_tilt_ray_db"))
        val head = c.getFloat(c.getColumnIndex("head_tilt_ray_db"))
        // The class is stored as classType.index in prepareData and mapped back here through
        // createByIndex.
        val pointClass = PointClass.createByIndex(c.getInt(c.getColumnIndex("class_ray_db")))
        val casterIp = c.getString(c.getColumnIndex("caster_ip_ray_db"))
        val mountPoint = c.getString(c.getColumnIndex("mount_point_ray_db"))
        val tiltCorrected = c.getInt(c.getColumnIndex("is_tilt_corrected_ray_db"))
        // A null caster user becomes an empty string; the other text columns are passed on exactly
        // as read, including null.
        val casterUser = c.getString(c.getColumnIndex("caster_user_ray_db")) ?: ""
        // The sigma mode is stored as its enum ordinal, so reordering SigmaMode changes how stored
        // rows read back. A stored value outside the enum's range throws here.
        val sigmaMode =
            ModelPoint.SigmaMode.values()[c.getInt(c.getColumnIndex("sigma_ray_db"))]
        return ModelPoint(
            id,
            name,
            date,
            lat,
            lon,
            height,
            antHeight,
            baseLat,
            baseLon,
            baseHeight,
            hdop,
            vdop,
            pdop,
            hrms,
            vrms,
            numSatUsed,
            numSatTracked,
            age,
            navMode,
            pitch,
            roll,
            head,
            pointClass,
            casterIp,
            mountPoint,
            tiltCorrected,
            "",
            casterUser,
            sigmaMode
        )
    }

    /**
     * Maps point fields to their column names. The id is not included, so insert lets
     * autoincrement choose it and update never changes it. The point's name is trimmed in place,
     * so the caller's object keeps the trimmed name.
     */
    private fun prepareData(p: ModelPoint): ContentValues {
        val values = ContentValues()
        p.name = StringFormatUtils.trim(p.name)
        values.put("name_ray_db", p.name)
        values.put("date_ray_db", p.date)
        values.put("class_ray_db", p.classType.index)
        values.put("caster_ip_ray_db", p.casterIP)
        values.put("mount_point_ray_db", p.mountPoint)
        values.put("pitch_tilt_ray_db", p.pitch)
        values.put("roll_tilt_ray_db", p.roll)
        values.put("head_tilt_ray_db", p.head)
        values.put("lat_ray_db", p.lat)
        values.put("lon_ray_db", p.lon)
        values.put("height_ray_db", p.height)
        values.put("ant_height_ray_db", p.antHeight)
        values.put("hdop_ray_db", p.hdop)
        values.put("vdop_ray_db", p.vdop)
        values.put("pdop_ray_db", p.pdop)
        values.put("hrms_ray_db", p.hrms)
        values.put("vrms_ray_db", p.vrms)
        values.put("base_lat_ray_db", p.baseLat)
        values.put("base_lon_ray_db", p.baseLon)
        values.put("base_height_ray_db", p.baseHeight)
        values.put("age_ray_db", p.age)
        values.put("nav_mode_ray_db", p.navMode)
        values.put("num_sat_used_ray_db", p.numSatUsed)
        values.put("num_sat_tracked_ray_db", p.numSatTracked)
        values.put("is_tilt_corrected_ray_db", p.isTiltCorrected)
        values.put("caster_user_ray_db", p.casterUsername)
        values.put("sigma_ray_db", p.sigmaMode.ordinal)
        return values

    }

    /**
     * The ids are joined straight into the SQL text rather than bound. For example, [4, 9] builds
     * ",4,9", then "4,9", then "id_ray_db IN (4,9)". The result is true when at least one row was
     * removed, and false when dbWrite is closed.
     */
    fun deleteAllPointByIds(pointIds: List<Long>): Boolean {
        val whereClause = if (pointIds.isEmpty()) {
            return false
        } else {
            var ids = ""
            pointIds.forEach {
                ids += ",$it"
            }
            // Drops the leading comma that the loop puts before the first id.
            ids = ids.substring(1, ids.length)
            "id_ray_db IN ($ids)"
        }

        // An empty list returns false above without deleting. SQLiteDatabase.delete with no where
        // clause would remove every row of the table, not none.
        return dbWrite.isOpen &&
                dbWrite.delete(table, whereClause, null) > 0
    }

}
