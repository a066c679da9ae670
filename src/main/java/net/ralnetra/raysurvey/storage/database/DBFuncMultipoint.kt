/*
 * Stores multipoint records in one SQLite table and rebuilds them from it. Each record holds a
 * name, a date, a type, an optional picture and a list of point ids, and the id list is written as
 * one serialized blob. On save, prepareData turns a ModelMultipoint into column values. On read,
 * every query funnels its cursor rows through createMultipointFromCursor, which also turns any
 * extra columns into named attributes. Reads go through the dbRead handle and writes through
 * dbWrite, and each call finds its rows by the id_ray_db primary key or by the line_type_ray_db
 * type filter.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale

import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.utils.StringFormatUtils

import timber.log.Timber

/**
 * Each public instance method first checks isOpen on the handle it uses and returns a fallback
 * (-1, false, null, "" or an empty list) when that handle is closed, instead of throwing.
 */
class DBFuncMultipoint(
    private val dbRead: SQLiteDatabase,
    private val dbWrite: SQLiteDatabase
) {
    /**
     * Every query in this class uses this table name, while createMultipointTable spells the same
     * name out in its SQL, so both must change together.
     */
    private val table = "multipoint_ray_db"

    /**
     * Stamps the model with today's date, inserts it, writes the new row id back into mp.id and
     * returns it. The result is -1 when the handle is closed, when SQLiteDatabase.insert reports
     * failure, or when any exception is thrown, so callers can test the return value or mp.id.
     */
    fun insertMultipoint(mp: ModelMultipoint): Long {
        try {
            // The date is set before prepareData runs so that the stored row and the caller's
            // object carry the same value.
            mp.date = StringFormatUtils.getCurrentDateUS()
            val values = prepareData(mp)

            for ((key, value) in mp.customFields) {
                values.put(key, value)
            }
            mp.id = if (dbWrite.isOpen) {
                dbWrite.insert(table, null, values)
            } else {
                -1
            }
            if (mp.id == -1L) Timber.e("could not storePoint to $table")
        } catch (e: Exception) {
            // mp.id is reset here because an exception may come after it was already assigned.
            mp.id = -1
            Timber.e("could not store multipoint to $table")
            Timber.e(e)
        }
        return mp.id
    }

    /**
     * Rewrites name, date, point ids, type and custom fields of the row whose id is mp.id. The
     * date is not refreshed, so the row keeps whatever mp.date holds.
     */
    fun updateMultipoint(mp: ModelMultipoint): Boolean {
        try {
            val values = prepareData(mp)
            // The result is true only when at least one row changed, so an id with no matching row
            // gives false.
            return dbWrite.isOpen && dbWrite.update(
                table,
                values,
                "id_ray_db = " + mp.id,
                null
            ) != 0
        } catch (e: Exception) {
            Timber.e("could not update multipoint to $table")
            Timber.e(e)
            return false
        }
    }

    /**
     * Builds the column map shared by insert and update. Each custom field key is used directly as
     * a column name, so that column has to exist in the table.
     */
    private fun prepareData(mp: ModelMultipoint): ContentValues {
        val values = ContentValues()
        values.put("name_ray_db", mp.name)
        values.put("date_ray_db", mp.date)
        // The ArrayList is stored as a Java-serialized byte array, and createMultipointFromCursor
        // reads it back through deserializePointIds.
        values.put("point_ids_ray_db", serializePointIds(mp.pointIDs))
        values.put("line_type_ray_db", mp.type)
        for ((key, value) in mp.customFields) {
            values.put(key, value)
        }

        return values
    }

    /**
     * Serializes the whole list with ObjectOutputStream into an in-memory buffer, and may throw
     * IOException.
     */
    @Throws(IOException::class)
    private fun serializePointIds(ids: ArrayList<Long>): ByteArray {
        val bos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(bos)
        oos.writeObject(ids)
        // ObjectOutputStream buffers its own data, so flushing before toByteArray makes sure the
        // buffer holds the complete stream.
        oos.flush()
        val bytes = bos.toByteArray()
        oos.close()
        bos.close()
        return bytes
    }

    /**
     * Reverses serializePointIds: it reads one object from the blob and casts it to the list type.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun deserializePointIds(blob: ByteArray): ArrayList<Long> {
        val bis = ByteArrayInputStream(blob)
        val ois = ObjectInputStream(bis)
        val obj: Any = ois.readObject()
        val tempList = obj as ArrayList<Long>
        bis.close()
        ois.close()
        return tempList
    }

    /**
     * Returns false when the table was already empty, because a delete of zero rows counts as
     * failure.
     */
    fun deleteAll(): Boolean {
        return dbWrite.isOpen && dbWrite.delete(
            table, null, null
        ) > 0
    }

    /**
     * True only if a row with this id existed and was removed.
     */
    fun deleteMultipoint(id: Long): Boolean {
        return dbWrite.isOpen && dbWrite.delete(
            table,
            "id_ray_db = $id", null
        ) != 0
    }

    /**
     * Loads every row with no filter or ordering, so rows come back in whatever order SQLite
     * returns them.
     */
    fun allMultipoint(): ArrayList<ModelMultipoint> {
        if (dbRead.isOpen) {
            val multipointList = ArrayList<ModelMultipoint>()
            dbRead.query(
                table,
                null, null, null, null, null,
                null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Move to first position
                    do {
                        multipointList.add(createMultipointFromCursor(cursor))
                        // Move to the next row while there are rows
                    } while (cursor.moveToNext())
                }
            }
            return multipointList
        } else {
            return ArrayList()
        }
    }

    /**
     * Pages backwards by id. It returns up to limit rows of the given type whose id is below
     * maxId, newest first. For example, with maxId 50 and limit 20 it returns ids from 49
     * downward, and the next page passes the smallest id returned as the new maxId.
     */
    fun getSomeMultipoints(
        name: String?,
        multipointType: Int,
        maxId: Long,
        limit: Int
    ): ArrayList<ModelMultipoint> {
        var whereStatement = ""
        val args = ArrayList<String>()
        // maxId is bound as an argument, while the type is written into the SQL text.
        whereStatement += "id_ray_db < ? AND line_type_ray_db = $multipointType"
        args.add(maxId.toString())
        if (name != null) {
            whereStatement += " AND LOWER(name_ray_db) LIKE ?"
            // The name is lowercased with a fixed locale and wrapped in % so that it matches
            // anywhere inside the lowercased stored name. A null name skips this filter, but an
            // empty string gives "%%", which matches every non-null name.
            args.add("%${name.lowercase(Locale.ENGLISH)}%")
        }
        return if (dbRead.isOpen) {
            val multipointList = ArrayList<ModelMultipoint>()
            val selection = args.toTypedArray()
            dbRead.query(
                table, null, whereStatement, selection,
                null, null,
                "id_ray_db DESC", limit.toString()
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Move to first position
                    do {
                        multipointList.add(createMultipointFromCursor(cursor))
                    } while (cursor.moveToNext())
                }
            }
            multipointList
        } else {
            ArrayList()
        }
    }

    /**
     * Pages in one of four orders chosen by sortBy: 0 is id ascending, 1 is id descending, 2 is
     * name ascending and 3 is name descending. lastSortValue is the sort key of the last row
     * already shown. Any other sortBy adds no cursor condition and no ORDER BY.
     */
    fun getMultipointsByOrder(
        name: String?, multipointType: Int,
        lastSortValue: String, limit: Int, sortBy: Int
    ): ArrayList<ModelMultipoint> {
        var whereStatement = "line_type_ray_db = $multipointType"
        val args = ArrayList<String>()
        // "-1" marks the first page, so no cursor condition is added. Otherwise each comparison
        // follows its sort direction, e.g. sortBy 1 with "120" keeps ids below 120 and orders them
        // descending.
        if (lastSortValue != "-1") {
            whereStatement += when (sortBy) {
                0 -> " AND id_ray_db > ?"
                1 -> " AND id_ray_db < ?"
                2 -> " AND name_ray_db > ?"
                3 -> " AND name_ray_db < ?"
                else -> ""
            }
            // The argument is added only when a placeholder was appended, which keeps the ? count
            // equal to the argument count.
            if (sortBy in 0..3) args.add(lastSortValue)
        }
        // Unlike getSomeMultipoints, an empty name is treated like null here and applies no name
        // filter.
        if (name != null && name != "") {
            whereStatement += " AND LOWER(name_ray_db) LIKE ?"
            args.add("%${name.lowercase(Locale.ENGLISH)}%")
        }
        return if (dbRead.isOpen) {
            val multipointList = ArrayList<ModelMultipoint>()
            val selection = args.toTypedArray()
            // This order has to match the comparison chosen above, or pages would skip or repeat
            // rows.
            dbRead.query(
                table, null, whereStatement, selection,
                null, null,
                when (sortBy) {
                    0 -> "id_ray_db"
                    1 -> "id_ray_db DESC"
                    2 -> "name_ray_db"
                    3 -> "name_ray_db DESC"
                    else -> null
                },
                limit.toString()
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Move to first position
                    do {
                        multipointList.add(createMultipointFromCursor(cursor))
                    } while (cursor.moveToNext())
                }
            }
            multipointList
        } else {
            ArrayList()
        }
    }

    /**
     * Loads the rows whose ids are in the list, in no guaranteed order. Ids with no matching row
     * are simply absent from the result.
     */
    fun getAllMultipoint(ids: List<Long>): ArrayList<ModelMultipoint> {
        // The early return keeps an empty list from producing "IN()".
        if (ids.isEmpty())
            return ArrayList()
        else {
            var idsString = ""
            for (id in ids) {
                idsString += "$id,"
            }
            // Builds the list text, e.g. ids [3, 7] give "3,7," and then "3,7".
            idsString = idsString.trimEnd(',')
            val whereClause = "id_ray_db IN($idsString)"
            return if (dbRead.isOpen) {
                val multipointList = ArrayList<ModelMultipoint>()
                dbRead.query(
                    table, null, whereClause, null,
                    null, null, null
                ).use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Move to first position
                        do {
                            multipointList.add(createMultipointFromCursor(cursor))
                            // Move to the next row while there are rows
                        } while (cursor.moveToNext())
                    }
                }
                multipointList
            } else {
                ArrayList()
            }
        }
    }

    /**
     * Returns every row whose line_type_ray_db equals type, unordered.
     */
    fun getAllMultipointByType(type: Int): ArrayList<ModelMultipoint> {
        val selection = "line_type_ray_db = $type"
        if (dbRead.isOpen) {
            val multipoints = ArrayList<ModelMultipoint>()
            dbRead.query(
                table, null, selection, null,
                null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Move to first position
                    do {
                        multipoints.add(createMultipointFromCursor(cursor))
                    } while (cursor.moveToNext())
                }
            }
            return multipoints
        } else {
            return ArrayList()
        }
    }

    /**
     * Returns the first matching row, or null when the id is absent or the handle is closed.
     */
    fun getMultipointById(id: Long): ModelMultipoint? {
        if (dbRead.isOpen) {
            dbRead.query(
                table, null, "id_ray_db = $id", null,
                null, null, null
            ).use { cursor ->
                return if (cursor.moveToFirst()) {
                    createMultipointFromCursor(cursor)
                } else {
                    null
                }
            }
        } else {
            return null
        }
    }

    /**
     * Reads the fixed columns by name. Every remaining column becomes a string attribute, and the
     * point ids are decoded from their blob. The cursor must be positioned on a row, and the query
     * must have selected all columns (a null column list) so that the extra columns are present.
     */
    private fun createMultipointFromCursor(c: Cursor): ModelMultipoint {
        val columnID = c.getColumnIndex("id_ray_db")
        val id = c.getLong(columnID)

        val columnName = c.getColumnIndex("name_ray_db")
        val name = c.getString(columnName)

        val columnDate = c.getColumnIndex("date_ray_db")
        val date = c.getString(columnDate)

        val columnType = c.getColumnIndex("line_type_ray_db")
        val type = c.getInt(columnType)

        val columnPic = c.getColumnIndex("picture")
        val picture = c.getString(columnPic)

        val multipoint = ModelMultipoint(id, name, date, type, picture)
        //add all available attributes to point
        val distinctAttributes = ArrayList<String>(c.columnNames.size)
        distinctAttributes.addAll(c.columnNames.asList())
        // What is left after removing the default columns is the set of custom columns, e.g. a
        // table with an added "depth" column yields one attribute named "depth".
        distinctAttributes.removeAll(DatabaseHandler.allDefaultColumns)
        for (attr in distinctAttributes) {
            val attributeColumn = c.getColumnIndex(attr)
            multipoint.addAttribute(attr, c.getString(attributeColumn))
        }
        val pointIDsColumn = c.getColumnIndex("point_ids_ray_db")
        // This runs for every row, so a row whose blob cannot be deserialized makes the whole
        // query that reads it throw.
        multipoint.pointIDs = deserializePointIds(c.getBlob(pointIDsColumn))
        return multipoint
    }

    /**
     * Suggests a new name for the type by building on the largest existing name. The result is ""
     * when there are no matching names or the handle is closed.
     */
    fun getMaxNameValue(multipointType: Int): String {
        if (dbRead.isOpen) {
            val selectQuery = "SELECT MAX(name_ray_db) AS NAME FROM $table WHERE  line_type_ray_db = $multipointType"
            var name = ""
            dbRead.rawQuery(selectQuery, arrayOf<String>()).use { c ->
                if (c.moveToFirst() && !c.isNull(0)) {
                    // MAX over TEXT compares names as text, so appending "1" gives a name that
                    // sorts after the current maximum, e.g. "P9" becomes "P91". With no matching
                    // rows, MAX yields one NULL row, and the name stays empty.
                    name = c.getString(0) + "1"
                }
            }
            return name
        }
        return ""
    }

    /**
     * Deletes all rows of the type whose name contains name, with every row for the type when name
     * is empty. It returns the deleted models, or an empty list when nothing was deleted or the
     * write handle is closed.
     */
    fun deleteAllByFilter(name: String, type: Int): List<ModelMultipoint> {
        var whereStatements = "line_type_ray_db = $type"
        var whereArgs: Array<String>? = null
        if (name.isNotEmpty()) {
            whereStatements = "$whereStatements AND name_ray_db LIKE ?"
            whereArgs = arrayOf("%$name%")
        }
        // The rows are read before the delete, because once deleted they can no longer be loaded
        // to return them.
        val multipointList: List<ModelMultipoint> = getMultipointByNameAndType(name, type)
        if (dbWrite.isOpen) {
            return if (dbWrite.delete(table, whereStatements, whereArgs) > 0)
                multipointList
            else
                emptyList()
        } else {
            return emptyList()
        }
    }

    /**
     * Shares its type and substring-name filter with deleteAllByFilter, so that the rows it
     * returns are the ones about to be deleted.
     */
    private fun getMultipointByNameAndType(name: String, type: Int): List<ModelMultipoint> {
        return if (dbRead.isOpen) {
            var selection = "line_type_ray_db = $type"
            val args = ArrayList<String>()
            if (name != "") {
                selection += " AND LOWER(name_ray_db) LIKE ?"
                args.add("%${name.lowercase(Locale.ENGLISH)}%")
            }
            val multipointList = ArrayList<ModelMultipoint>()
            dbRead.query(
                table, null, selection, args.toTypedArray(),
                null, null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Move to first position
                    do {
                        multipointList.add(createMultipointFromCursor(cursor))
                        // Move to the next row while there are rows
                    } while (cursor.moveToNext())
                }
            }
            multipointList
        } else {
            emptyList()
        }
    }

    /**
     * Deletes the rows with the given ids and returns their models, read before the delete. It
     * returns an empty list if no row was removed.
     */
    fun deleteAllByIds(selectedIds: List<Long>): List<ModelMultipoint> {
        var whereStatement = ""
        for (id in selectedIds) {
            whereStatement += "$id,"
        }
        whereStatement = " id_ray_db  IN (" + whereStatement.trimEnd(',') + ")"
        // The snapshot comes before the delete so that callers get back the data of the removed
        // rows.
        val multipointList = getMultipointByIds(selectedIds)
        if (dbWrite.isOpen) {
            return if (dbWrite.delete(table, whereStatement, null) > 0)
                multipointList
            else
                emptyList()
        } else {
            return emptyList()
        }
    }

    /**
     * Builds the same IN clause as deleteAllByIds so that the loaded rows match the ones deleted.
     */
    private fun getMultipointByIds(selectedIds: List<Long>): List<ModelMultipoint> {
        return if (dbRead.isOpen) {

            var idsString = ""
            for (id in selectedIds) {
                idsString += "$id,"
            }
            idsString = " id_ray_db  IN (" + idsString.trimEnd(',') + ")"

            val multipointList = ArrayList<ModelMultipoint>()
            dbRead.query(
                table, null, idsString, null,
                null, null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Move to first position
                    do {
                        multipointList.add(createMultipointFromCursor(cursor))
                        // Move to the next row while there are rows
                    } while (cursor.moveToNext())
                }
            }
            multipointList
        } else {
            emptyList()
        }
    }

    /**
     * Returns one more than the largest id of the type, leaving out rows whose names start with
     * Arc, Circle or Rectangle. The result is 0 when the handle is closed.
     */
    fun getNextId(type: Int): Long {
        if (dbRead.isOpen) {
            val countQuery = "SELECT MAX(id_ray_db) FROM $table WHERE line_type_ray_db = $type AND name_ray_db NOT LIKE 'Arc%' AND name_ray_db NOT LIKE 'Circle%' AND name_ray_db NOT LIKE 'Rectangle%'"
            var id: Long = -1
            dbRead.rawQuery(countQuery, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0)
                }
            }
            return id + 1
        } else
            return 0
    }

    /**
     * Returns the name on the row with the highest id for the type, using the same prefix
     * exclusions as getNextId, or null if there is none.
     */
    fun getLastName(type: Int): String? {
        if (dbRead.isOpen) {
            val countQuery = "SELECT name_ray_db FROM $table WHERE line_type_ray_db = $type AND name_ray_db NOT LIKE 'Arc%' AND name_ray_db NOT LIKE 'Circle%' AND name_ray_db NOT LIKE 'Rectangle%' ORDER BY id_ray_db DESC LIMIT 1"
            var name: String? = null
            dbRead.rawQuery(countQuery, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0)
                }
            }
            return name
        } else
            return null
    }

    /**
     * The counterpart of getNextId for names that start with cadName: one more than the largest id
     * among them.
     */
    fun getNextCadId(type: Int, cadName: String): Long {
        if (dbRead.isOpen) {
            val countQuery = "SELECT MAX(id_ray_db) FROM $table WHERE line_type_ray_db = $type AND name_ray_db LIKE ?"
            var id: Long = -1
            // The trailing % makes this a prefix match, e.g. "Arc" matches "Arc1" and "Arc12".
            dbRead.rawQuery(countQuery, arrayOf("$cadName%")).use { cursor ->
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0)
                }
            }
            return id + 1
        } else
            return 0
    }

    /**
     * Returns the name on the newest row, by id, whose name starts with cadName, or null if there
     * is none.
     */
    fun getLastCadName(type: Int, cadName: String): String? {
        if (dbRead.isOpen) {
            val countQuery = "SELECT name_ray_db FROM $table WHERE line_type_ray_db = $type AND name_ray_db LIKE ? ORDER BY id_ray_db DESC LIMIT 1"
            var name: String? = null
            dbRead.rawQuery(countQuery, arrayOf("$cadName%")).use { cursor ->
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0)
                }
            }
            return name
        } else
            return null
    }

    /**
     * Sets only the picture column, so the other columns are left as they are. A null pictureName
     * stores NULL.
     */
    fun updateMultiPointPicture(id: Long, pictureName: String?): Boolean {
        val values = ContentValues()
        values.put("picture", pictureName)
        return dbWrite.isOpen && dbWrite.update(table, values, "id_ray_db = $id", null) != 0
    }

    /**
     * Exact name match within the type. True if at least one such row exists.
     */
    fun checkMultipointIsExist(name: String, type: Int): Boolean {
        return if (dbRead.isOpen){
            val countQuery = "SELECT * FROM $table where name_ray_db = ? AND line_type_ray_db = $type"
            dbRead.rawQuery(countQuery, arrayOf(name)).use { c ->
                return c.moveToFirst()
            }
        } else
            false
    }

    /**
     * Counts the rows of the type, and returns -1 when the handle is closed.
     */
    fun multipointCount(type: Int): Int {
        return if (dbRead.isOpen){
            val countQuery = "SELECT COUNT(*) FROM $table where line_type_ray_db = $type"
            dbRead.rawQuery(countQuery, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0)
                }
            }
            return -1
        } else
            -1
    }

    companion object {

        /**
         * IF NOT EXISTS makes repeated calls harmless. Any custom field columns must be added to
         * the table by other code before prepareData can write them.
         */
        fun createMultipointTable(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS multipoint_ray_db (id_ray_db INTEGER primary key autoincrement, name_ray_db TEXT, date_ray_db TEXT, point_ids_ray_db TEXT, line_type_ray_db INTEGER, picture TEXT);")
        }
    }

}
