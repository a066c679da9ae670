/*
 * Opens a temporary in-memory SQLite database with the SpatiaLite extension loaded, runs
 * InitSpatialMetaData on it, then passes it to the caller's block and closes it afterwards.
 */
package net.ralnetra.raysurvey.utils

import android.os.Build
import android.system.Os
import io.requery.android.database.sqlite.SQLiteCustomExtension
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteDatabaseConfiguration

object Spatialite {

    /**
     * Runs on first use of the object, so the variable is set before useSpatialite opens any
     * database.
     */
    init {
        setEnv("SPATIALITE_SECURITY", "relaxed")
    }

    fun useSpatialite(block: (SQLiteDatabase) -> Unit) {
        SQLiteDatabase.openDatabase(
            SQLiteDatabaseConfiguration(
                ":memory:",
                6,
                listOf(),
                listOf(),
                listOf(SQLiteCustomExtension("libspatialite", "sqlite3_modspatialite_init"))
            ),
            null,
            null
        ).use { db ->
            db.query("select InitSpatialMetaData()", arrayOf()).use {
                it.moveToNext()
                // InitSpatialMetaData returns 0 on failure, and in that case the block never runs.
                if (it.getInt(0) == 0) throw RuntimeException("Failed to initialize spatialite.")
            }
            block(db)
        }
    }

    /**
     * Uses Os.setenv from API 21 and reflection on libcore below it, overwriting any existing
     * value.
     */
    private fun setEnv(name: String, value: String) {
        if (Build.VERSION.SDK_INT >= 21) {
            Os.setenv(name, value, true)
        } else {
            val c = Class.forName("libcore.io.Libcore")
            val o = c.getField("os").get(null)
            val setenv = o.javaClass.getMethod("setenv", String::class.java, String::class.java, Boolean::class.java)
            setenv.invoke(o, name, value, true)
        }
    }

}
