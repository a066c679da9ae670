/*
 * Opens a private in-memory SQLite database through the requery driver with the libspatialite
 * extension loaded, then runs InitSpatialMetaData once. databaseCreated records whether that call
 * returned nonzero. close discards the database and all its data, so the instance must stay open
 * as long as its tables are needed.
 */
package net.ralnetra.raysurvey.spatialite

import android.database.Cursor
import android.system.Os
import io.requery.android.database.sqlite.SQLiteCustomExtension
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteDatabaseConfiguration
import java.io.Closeable

class Spatialite(setEnv: Boolean) : Closeable {
    var databaseCreated: Boolean = true
    private val dataBase: SQLiteDatabase

    init {
        // Set before the database is opened, so the value is already in the process environment
        // when the extension loads. Overwrite is on, so any earlier value is replaced.
        if (setEnv) setEnv("SPATIALITE_SECURITY", "relaxed")
        var configuration = SQLiteDatabaseConfiguration(
            ":memory:",
            6,

            emptyList(),
            emptyList(),
            listOf(SQLiteCustomExtension("libspatialite", "sqlite3_modspatialite_init"))
        )
        dataBase = SQLiteDatabase.openDatabase(configuration, null,null)
        // use closes the cursor afterwards. A result of 0 is the only thing that clears
        // databaseCreated.
        dataBase.query("select InitSpatialMetaData()", arrayOf<Any?>()).use {
            it.moveToNext()
            if (it.getInt(0) == 0) {
                databaseCreated = false
            }
        }
    }

    private fun setEnv(key: String, value: String) {
        Os.setenv(key, value, true)
    }

    override fun close() {
        dataBase.close()
    }

    // Those will come from the SQLiteDatabase object.

    fun execSQL(query: String){
        dataBase.execSQL(query)
    }

    fun query(query: String): Cursor {
        return dataBase.query(query)
    }

    fun query(query: String, selectionArgs: Array<Any?>): Cursor {
        return dataBase.query(query, selectionArgs)
    }

}
