/*
 * Holds one process-wide geoid grid, backed by a read-only SQLite database named by the project's
 * model, and answers height lookups by coordinate. reconfigure closes any earlier database before
 * it opens the new one. at returns NaN when no grid is loaded or a lookup throws.
 */
package net.ralnetra.raysurvey.manager

import android.database.sqlite.SQLiteDatabase

import java.io.File

import net.ralnetra.mapping.corrections.GeoidGrid
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.storage.database.models.ModelProject

/**
 * This class used to handle geoid grid resources! to be able to convert ellipsoid height to geoid
 * height
 */
object GeoidGridManager {

    private var geoidGrid: GeoidGrid? = null
    private var openedDB: SQLiteDatabase? = null
    const val NONE = "--NONE--"

    fun reconfigure(projectModel: ModelProject?) {
        // A null project leaves the current grid and its database untouched.
        if (projectModel == null) return
        val geoidFileName = projectModel.model
        openedDB?.close()
        openedDB = null
        // The NONE marker, a missing file and any failure to open all leave no grid, so at then
        // returns NaN.
        geoidGrid = if (geoidFileName == NONE) {
            null
        } else {
            try {
                if (File(FileUtil.GEOID_PATH + geoidFileName).exists()) {
                    val geoidDB =
                            SQLiteDatabase.openDatabase(FileUtil.GEOID_PATH + geoidFileName,
                                                        null,
                                                        SQLiteDatabase.OPEN_READONLY)
                    // Kept so that the next reconfigure can close it.
                    openedDB = geoidDB
                    GeoidGrid(geoidDB)
                } else null
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * NaN stands for no value here, covering both a missing grid and a failed lookup.
     */
    fun at(lat: Double, lon: Double): Double = try {
        geoidGrid?.at(lat, lon) ?: Double.NaN
    } catch (e: Exception) {
        Double.NaN
    }

}
