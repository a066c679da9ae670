/*
 * Stores cadastre data strings in tblCadastreLog and reads them all back as models, using separate
 * read and write handles.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import net.ralnetra.raysurvey.storage.database.models.CadastreModel

class DBCadastreLog(private val dbRead: SQLiteDatabase, private val dbWrite: SQLiteDatabase) {

    fun insert(model: CadastreModel) {
        // Nothing is written unless both the read and write handles are open; a closed handle
        // makes the insert do nothing without any error.
        if (dbRead.isOpen) {
            val contentValues = ContentValues().apply {
                put("data_db", model.data)
            }
            if (dbWrite.isOpen) {
                dbWrite.insert("tblCadastreLog", null, contentValues)
            }
        }
    }

    fun getAllData(): List<CadastreModel> {
        var cadastreData = ArrayList<CadastreModel>()
        if (dbRead.isOpen) {
            dbRead.query(
                "tblCadastreLog",
                null, null, null, null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are read by position, matching createTable: index 0 is id_ray_db
                        // and index 1 is data_db. An empty table or a closed handle gives an empty
                        // list.
                        val id = cursor.getInt(0)
                        val data = cursor.getString(1)
                        cadastreData.add(CadastreModel(id, data))
                    } while (cursor.moveToNext())
                }
            }
        }
        return cadastreData
    }

    companion object {
        fun createTable(db: SQLiteDatabase) {
            db.apply {
                execSQL(
                    ("CREATE TABLE IF NOT EXISTS tblCadastreLog ("
                            + "id_ray_db INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "data_db TEXT);")
                )

            }
        }
    }
}
