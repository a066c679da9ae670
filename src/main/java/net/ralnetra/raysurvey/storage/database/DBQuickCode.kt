/*
 * Stores quick codes in an SQLite table, each row holding a code with its style, color,
 * description, size, an active flag and its group id. Writes go through dbWrite and reads through
 * dbRead, and each method first checks that its handle is open, otherwise returning false, -1,
 * null or an empty list. Rows become models through getModel, which reads columns by position and
 * so depends on the column order in createTable.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode

class DBQuickCode(private val dbRead: SQLiteDatabase, private val dbWrite: SQLiteDatabase) {
    companion object {
        const val id = "Id"
        const val code = "Code"
        const val style = "Style"
        const val color = "Color"
        const val description = "Description"
        const val groupId = "GroupId"
        const val isActive = "IsActive"
        const val size = "Size"
        const val tableName = "tblQuickCode"

        fun createTable(db: SQLiteDatabase) {
            // Column order here is the order getModel reads by index, Id at 0 through Size at 7,
            // so adding or reordering columns needs matching changes there.
            db.execSQL("CREATE TABLE IF NOT EXISTS $tableName ($id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, $code TEXT, $style TEXT, $color TEXT, $description TEXT, $groupId INTEGER, $isActive INTEGER,$size INTEGER)")
        }
    }

    /**
     * Id is not written, so SQLite assigns the next AUTOINCREMENT key; true only when the handle
     * is open and insert did not report failure as -1.
     */
    fun insert(model: ModelQuickCode): Boolean {
        val contentValues = ContentValues()
        contentValues.put(code, model.code)
        contentValues.put(style, model.style)
        contentValues.put(color, model.color)
        contentValues.put(description, model.description)
        contentValues.put(groupId, model.groupId)
        contentValues.put(isActive, model.isActive)
        contentValues.put(size, model.size)
        return dbWrite.isOpen && -1L != dbWrite.insert(tableName, null, contentValues)
    }

    /**
     * True only if a row with this key was removed; an unknown id gives false.
     */
    fun delete(id: Long): Boolean =
        dbWrite.isOpen && 0 < dbWrite.delete(tableName, "${DBQuickCode.id}=?", arrayOf(id.toString()))

    /**
     * Rewrites every column but Id on the row whose Id equals model.id and returns the rows
     * changed, so 0 means no such row.
     */
    fun update(model: ModelQuickCode): Int {
        val contentValues = ContentValues()
        contentValues.put(code, model.code)
        contentValues.put(style, model.style)
        contentValues.put(color, model.color)
        contentValues.put(description, model.description)
        contentValues.put(groupId, model.groupId)
        contentValues.put(isActive, model.isActive)
        contentValues.put(size, model.size)
        return if (dbWrite.isOpen)
            dbWrite.update(
                tableName,
                contentValues,
                "$id=?",
                arrayOf(model.id.toString())
            )
        else -1
    }

    fun get(id: Int): ModelQuickCode? = if (dbRead.isOpen) dbRead.query(
        tableName,
        null,
        "${DBQuickCode.id} = ?",
        arrayOf(id.toString()),
        null,
        null,
        null
    )
        .use { cursor ->
            if (cursor.moveToFirst()) getModel(cursor) else null
        } else null

    /**
     * Returns every quick code in the group whatever its IsActive value; an unknown group gives an
     * empty list.
     */
    fun getByGroupId(id: Long): List<ModelQuickCode> {

        if (dbRead.isOpen) dbRead.query(
            tableName,
            null,
            "$groupId = ?",
            arrayOf(id.toString()),
            null,
            null,
            null
        ).use { cursor ->
            val result = ArrayList<ModelQuickCode>()
            // moveToFirst fails on an empty cursor, which keeps the do-while from reading a row
            // that does not exist.
            if (cursor.moveToFirst())
                do {
                    result.add(getModel(cursor))
                } while (cursor.moveToNext())
            return result
        }
        else return emptyList()
    }

    fun getAllActiveByGroupId(id: Long): List<ModelQuickCode> {
        if (dbRead.isOpen) dbRead.query(
            tableName,
            null,
            "$groupId = ? AND $isActive = 1",
            arrayOf(id.toString()),
            null,
            null,
            null
        )
            .use { cursor ->
                val result = ArrayList<ModelQuickCode>()
                if (cursor.moveToFirst())
                    do {
                        result.add(getModel(cursor))
                    } while (cursor.moveToNext())
                return result
            }
        else return emptyList()
    }

    /**
     * Both the key and the group must match, so a row with this id in another group yields null.
     */
    fun getByIdAndGroupId(id: Long, gId: Long): ModelQuickCode? = if (dbRead.isOpen) dbRead.query(
        tableName,
        null,
        "$groupId = ? And id = ?",
        arrayOf(gId.toString(), id.toString()),
        null,
        null,
        null
    )
        .use { cursor ->
            if (cursor.moveToFirst()) getModel(cursor) else null
        } else null

    private fun getByCodeNameAndGroupId(codeName: String, gId: Long): ModelQuickCode? =
        if (dbRead.isOpen) dbRead.query(
            tableName,
            null,
            "$groupId = ? And $code = ?",
            arrayOf(gId.toString(), codeName),
            null,
            null,
            null
        )
            .use { cursor ->
                if (cursor.moveToFirst()) getModel(cursor) else null
            } else null


    /**
     * With a null projection the cursor columns follow the table order; IsActive is true only for
     * a stored 1.
     */
    private fun getModel(cursor: Cursor): ModelQuickCode {
        with(cursor) {
            val idVal = getLong(0)
            val codeVal = getString(1)
            val styleVal = getString(2)
            val colorVal = getString(3)
            val descriptionVal = getString(4)
            val groupIdVal = getLong(5)
            val isActiveVal = getInt(6) == 1
            val sizeVal = getInt(7)
            return ModelQuickCode(
                idVal,
                codeVal,
                styleVal,
                colorVal,
                descriptionVal,
                groupIdVal,
                isActiveVal,
                sizeVal
            )
        }
    }

    /**
     * Updates when a row with this id exists in the model's group, otherwise inserts with a fresh
     * key, so an id from another group adds a new row. True when a row was changed or inserted.
     */
    fun updateOrInsertQuicCode(modelQuickCode: ModelQuickCode): Boolean {
        val existing = getByIdAndGroupId(modelQuickCode.id, modelQuickCode.groupId)
        return if (existing != null) {
            modelQuickCode.id = existing.id
            update(modelQuickCode) > 0
        } else insert(modelQuickCode)
    }

    /**
     * True when another row in the group already uses this code, so a row being edited can keep
     * its own name: with row 5 holding code TR in group 1, checking TR for id 5 gives false, for
     * id 0 true.
     */
    fun checkQuickCodeNameExist(codeName: String, groupId: Long, id: Long): Boolean {
        val model = getByCodeNameAndGroupId(codeName, groupId)
        return model != null && model.id != id
    }
}
