/*
 * Keeps a capped log of exception texts with timestamps in tblExceptionLog. insert reads every row
 * to count them, trims one row when over the cap, then writes the new entry; deleteAll empties the
 * table.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.util.Date

class DBExceptionLog(private val dbRead: SQLiteDatabase, private val dbWrite: SQLiteDatabase) {

    data class ExceptionInfo(val id: Int, val info: String, val dateTime: Date)

    fun insert(exceptionInfo: ExceptionInfo) {
        if (dbRead.isOpen) {

            // firstly check database size : if more than 30 , then delete first(oldest) log
            val exceptionList = ArrayList<ExceptionInfo>()
            // The whole table is loaded just to learn its size and the id of the first row the
            // cursor returns, which is the row deleted.
            dbRead.query(
                "tblExceptionLog",
                null, null,
                null, null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val id = cursor.getInt(0)
                        val info = cursor.getString(1)
                        val date = cursor.getLong(2)
                        val dateTime = Date(date)
                        exceptionList.add(ExceptionInfo(id, info, dateTime))
                    } while (cursor.moveToNext())
                }
            }
            // Only one row is removed per insert, so the table settles at 31 rows: with 30 nothing
            // is deleted and the insert makes 31; with 31, one is deleted and one added.
            if (exceptionList.size > 30 && dbWrite.isOpen) {
                dbWrite.delete(
                    "tblExceptionLog", "id_ray_db=?",
                    arrayOf(exceptionList[0].id.toString())
                )
            }
            val contentValues = ContentValues().apply {
                put("log_info_ray_db", exceptionInfo.info)
                // The date is stored as epoch milliseconds, which the reader turns back with
                // Date(long).
                put("date_time_ray_db", exceptionInfo.dateTime.time)
            }
            if (dbWrite.isOpen) {
                dbWrite.insert("tblExceptionLog", null, contentValues)
            }
        }
    }

    fun deleteAll(): Boolean {
        return if (dbWrite.isOpen) {
            // True only if at least one row was deleted, so an already empty table gives false.
            dbWrite.delete("tblExceptionLog", null, null) > 0
        } else false
    }

    companion object {
        fun createTable(db: SQLiteDatabase) {
            db.apply {
                execSQL(
                    ("CREATE TABLE IF NOT EXISTS "
                            + "tblExceptionLog ("
                            + "id_ray_db INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "log_info_ray_db TEXT, "
                            + "date_time_ray_db INTEGER);")
                )
            }
        }
    }
}
