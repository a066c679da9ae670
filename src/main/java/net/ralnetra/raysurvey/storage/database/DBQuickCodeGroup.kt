/*
 * Stores quick code groups in an SQLite table with a title, description and selected flag,
 * tracking which group is currently selected. Writes use dbWrite and reads dbRead, with each
 * method returning -1, false, null or an empty list when its handle is closed. setSelected sets
 * the flag and getActiveGroup reads it back.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import net.ralnetra.raysurvey.storage.database.models.ModelQuickCodeGroup

class DBQuickCodeGroup(private val dbRead: SQLiteDatabase, private val dbWrite: SQLiteDatabase) {
    companion object {
        const val id = "Id"
        const val title = "Title"
        const val description = "Description"
        const val isSelected = "IsSelected"
        const val tableName = "tblQuickCodeGroup"

        fun createTable(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS $tableName ($id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, $title TEXT, $description TEXT, $isSelected INTEGER)")
            // Seeds a default group marked selected, so getActiveGroup finds a row right after the
            // table is created.
            db.execSQL("INSERT INTO $tableName ($title,$description,$isSelected) VALUES ('symbol','Default quick code group',1)")
        }
    }

    /**
     * IsSelected is not written, so it is NULL and does not match IsSelected = 1; the group stays
     * unselected until setSelected.
     */
    fun insert(model: ModelQuickCodeGroup): Boolean {
        val contentValues = ContentValues()
        contentValues.put(title, model.title)
        contentValues.put(description, model.description)
        return dbWrite.isOpen && -1L != dbWrite.insert(tableName, null, contentValues)
    }

    /**
     * Returns rows removed, 0 for an unknown id, or -1 when the handle is closed.
     */
    fun delete(id: Int): Int =
        if (dbWrite.isOpen)
            dbWrite.delete(tableName, "${DBQuickCodeGroup.id}=?", arrayOf(id.toString()))
        else -1

    /**
     * IsSelected is left as it is, so editing a group does not change which one is selected.
     */
    fun update(model: ModelQuickCodeGroup): Int {
        val contentValues = ContentValues()
        contentValues.put(title, model.title)
        contentValues.put(description, model.description)
        return if (dbWrite.isOpen)
            dbWrite.update(
                tableName,
                contentValues,
                "$id=?",
                arrayOf(model.id.toString())
            )
        else -1
    }

    /**
     * Clears the flag on all rows, then sets it on the given id, leaving at most one selected;
     * returns the second update's count, so 0 means the id was not found and nothing is selected.
     */
    fun setSelected(id: Long): Int {
        //clear all to not select
        if (dbWrite.isOpen) {
            val cvNotSelect = ContentValues()
            cvNotSelect.put(isSelected, 0)
            dbWrite.update(tableName, cvNotSelect, null, null)

            //select by given id
            val cvSelect = ContentValues()
            cvSelect.put(isSelected, 1)
            return dbWrite.update(tableName, cvSelect, "${DBQuickCodeGroup.id}=?", arrayOf(id.toString()))
        } else return -1
    }

    fun get(id: Long): ModelQuickCodeGroup? = if (dbRead.isOpen) dbRead.query(
        tableName,
        null,
        "${DBQuickCodeGroup.id} = ?",
        arrayOf(id.toString()),
        null,
        null,
        null
    )
        .use { cursor ->
            if (cursor.moveToFirst()) getModelQuickCodeGroup(cursor) else null
        } else null

    /**
     * Returns the first row flagged selected, or null when none is.
     */
    fun getActiveGroup(): ModelQuickCodeGroup? = if (dbRead.isOpen) dbRead.query(
        tableName,
        null,
        "${isSelected} = 1",
        null,
        null,
        null,
        null
    )
        .use { cursor ->
            if (cursor.moveToFirst()) getModelQuickCodeGroup(cursor) else null
        } else null

    fun getAll(): List<ModelQuickCodeGroup> {
        if (dbRead.isOpen) dbRead.query(
            tableName,
            null,
            null,
            null,
            null,
            null,
            null
        )
            .use { cursor ->
                val result = ArrayList<ModelQuickCodeGroup>()
                if (cursor.moveToFirst()) {
                    do {
                        result.add(getModelQuickCodeGroup(cursor))
                    } while (cursor.moveToNext())
                }
                return result

            }
        else return emptyList()
    }


    /**
     * Columns are read by position in createTable order: Id, Title, Description, IsSelected.
     */
    private fun getModelQuickCodeGroup(cursor: Cursor): ModelQuickCodeGroup {
        with(cursor) {
            val idVal = getLong(0)
            val titleVal = getString(1)
            val descriptionVal = getString(2)
            val isSelectedVal = getInt(3) == 1
            return ModelQuickCodeGroup(
                idVal,
                titleVal,
                descriptionVal,
                isSelectedVal
            )
        }
    }
}
