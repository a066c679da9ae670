/*
 * Keeps user-defined custom fields in a SQLite table, each row holding an autoincrement id, a
 * name, a description and a list of default values. The values array is joined with newlines into
 * one TEXT column on write and split on newlines on read, so mergeValues and splitValues must use
 * the same delimiter. Rows are addressed by id for update and delete, and insertField writes the
 * new id back into the model.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField

class DBFuncCustomFields(
    private val dbRead: SQLiteDatabase,
    private val dbWrite: SQLiteDatabase) {

    /**
     * True only when a row with that id was removed.
     */
    fun deleteField(customField: ModelCustomField): Boolean {
        return dbWrite.delete(tableNameRayDb,
            idRayDb + " = " + customField.id, null) != 0
    }

    /**
     * Rewrites only the description and default values, so the stored name stays as it was
     * inserted.
     */
    fun updateField(customField: ModelCustomField): Boolean {
        val cv = ContentValues()
        cv.put(descRayDb, customField.description)
        cv.put(valueRayDb, mergeValues(customField.defaultValues))
        return dbWrite.update(tableNameRayDb, cv,
            idRayDb + " = " + customField.id, null
        ) != 0
    }

    fun insertField(customField: ModelCustomField): Boolean {
        val cv = ContentValues()
        cv.put(nameRayDb, customField.name)
        cv.put(descRayDb, customField.description)
        cv.put(valueRayDb, mergeValues(customField.defaultValues))
        // insert gives -1 on failure, and that value is stored in the model's id as well as
        // returned as false.
        customField.id = dbWrite.insert(tableNameRayDb, null, cv)
        return customField.id != -1L
    }

    /**
     * Reads every row into a model; the list is empty when the handle is closed or the table has
     * no rows.
     */
    fun allCustomFields(): ArrayList<ModelCustomField> {
        val retList = ArrayList<ModelCustomField>()
        if (dbRead.isOpen) {
            val c = dbRead.query(tableNameRayDb, null,
                null, null, null, null, null
            )
            c.use { c ->
                if (c.moveToFirst()) {
                    do {
                        val id = c.getLong(c.getColumnIndex(idRayDb))
                        val name = c.getString(c.getColumnIndex(nameRayDb))
                        val desc = c.getString(c.getColumnIndex(descRayDb))
                        val valuesMerged = c.getString(c.getColumnIndex(valueRayDb))
                        val values = splitValues(valuesMerged)
                        val customField = ModelCustomField(id, name, desc, values)
                        retList.add(customField)
                    } while (c.moveToNext())
                }
            }
        }
        return retList
    }

    /**
     * Example: ["a", "b"] becomes "a\nb", while null or an empty array becomes "". A value that
     * itself contains a newline will read back as two entries.
     */
    private fun mergeValues(values: Array<String>?): String {
        val sbString = StringBuilder()
        val delimiter = "\n"
        sbString.append("")
        if (values != null && values.isNotEmpty()) {
            sbString.append(values[0])
            for (i in 1 until values.size) {
                sbString.append(delimiter)
                sbString.append(values[i])
            }
        }
        return sbString.toString()
    }

    /**
     * split always returns at least one element, so "" reads back as [""], meaning a field saved
     * with no values comes back with one empty value.
     */
    private fun splitValues(mergedValues: String): Array<String> {
        val delimiter = "\n"
        return mergedValues.split(delimiter).toTypedArray()
    }

    companion object {
        private const val tableNameRayDb = "custom_field_ray_db"
        private const val idRayDb = "id_ray_db"
        private const val nameRayDb = "name_ray_db"
        private const val descRayDb = "description_ray_db"
        private const val valueRayDb = "line_type_ray_db"
        /**
         * IF NOT EXISTS lets this run on every open without touching an existing table.
         */
        fun createTable(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $tableNameRayDb " +
                        "($idRayDb INTEGER primary key autoincrement, " +
                        "$nameRayDb TEXT, " +
                        "$descRayDb TEXT, " +
                        "$valueRayDb TEXT" +
                        ");"
            )
        }
    }
}
