/*
 * Keeps project settings in a one-row SQLite table and maps that row to ModelProject. createTable
 * makes the table and inserts a default row. Every update passes no where clause, so it changes
 * all rows, while model() reads only the first row. The constructor's name is not stored in the
 * table; it is handed to ModelProject as given. Writes need dbWrite open and reads need dbRead
 * open; otherwise the methods return false or null.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson

import java.util.Date

import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.storage.database.models.ModelProject

class DBFuncProject(
    val name: String,
    private val dbRead: SQLiteDatabase,
    private val dbWrite: SQLiteDatabase
) {

    companion object {

        /**
         * The insert runs on every call, whether or not the table already existed, so each call
         * adds one more row.
         */
        fun createTable(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS description_project_ray_db " +
                        "(description_ray_db TEXT, model_ray_db TEXT, date_ray_db INTEGER, reference_ray_db INTEGER, " +
                        "localization_enable_ray_db INTEGER,localization_ray_db TEXT, localization_result_ray_db TEXT," +
                        " is_cadastre INTEGER, enable_transformation INTEGER);"
            )
            val values = ContentValues()
            values.put("description_ray_db", "")
            values.put("model_ray_db", 0)
            // The default reference is the UTM39 wkid, and the date is the current time in epoch
            // milliseconds.
            values.put("reference_ray_db", UTMZone.UTM39.wkid)
            values.put("date_ray_db", Date().time)
            values.put("localization_enable_ray_db", 0)
            values.put("localization_ray_db", "")
            values.put("localization_result_ray_db", "")
            values.put("is_cadastre", 0)
            values.put("enable_transformation", 0)
            db.insert("description_project_ray_db", null, values)
        }
    }


    /**
     * Description, model and ref are always written, so passing null clears them. isCadastre and
     * enableTransformation are written as 1 or 0 only when not null, and otherwise keep their
     * stored value. The result is true when at least one row changed.
     */
    fun updateData(
        description: String?,
        model: String?,
        ref: Int,
        isCadastre: Boolean? = null,
        enableTransformation: Boolean? = null
    ): Boolean {
        val values = ContentValues()
        values.put("description_ray_db", description)
        values.put("model_ray_db", model)
        values.put("reference_ray_db", ref)
        if (isCadastre != null) values.put("is_cadastre", if (isCadastre) 1 else 0)
        if (enableTransformation != null) values.put("enable_transformation", if (enableTransformation) 1 else 0)
        return if (dbWrite.isOpen) {
            dbWrite.update("description_project_ray_db", values, null, null) != 0
        } else
            false
    }

    /**
     * The result is null when dbRead is closed or the table has no rows.
     */
    fun model(): ModelProject? {
        var model: ModelProject? = null
        if (dbRead.isOpen) {
            dbRead.query("description_project_ray_db", null, null, null, null, null, null)
                .use { c ->
                    if (c.moveToFirst()) {
                        val mod = c.getString(c.getColumnIndex("model_ray_db"))
                        val ref = c.getInt(c.getColumnIndex("reference_ray_db"))
                        val des = c.getString(c.getColumnIndex("description_ray_db"))
                        // The date column holds epoch milliseconds, matching what createTable and
                        // updateDateTime write.
                        val date = Date(c.getLong(c.getColumnIndex("date_ray_db")))
                        val localizationData = c.getString(c.getColumnIndex("localization_ray_db"))
                        val localizationEnable =
                            c.getInt(c.getColumnIndex("localization_enable_ray_db")) == 1
                        val localizationResultData =
                            c.getString(c.getColumnIndex("localization_result_ray_db"))
                        // The stored JSON is parsed with Gson into LocalizationResult. A null
                        // column gives a null result, and malformed JSON makes Gson throw out of
                        // model().
                        val localizationResult = if (localizationResultData != null) {
                            val gson = Gson()
                            gson.fromJson(
                                localizationResultData,
                                Localization.LocalizationResult::class.java
                            )
                        } else
                            null
                        // Flags are stored as 1 or 0, and any value other than 1 reads as false.
                        val isCadastre = c.getInt(c.getColumnIndex("is_cadastre")) == 1
                        val enableTransformation =
                            c.getInt(c.getColumnIndex("enable_transformation")) == 1
                        model = ModelProject(
                            mod,
                            ref,
                            des,
                            date,
                            name,
                            localizationData,
                            localizationEnable,
                            localizationResult,
                            isCadastre,
                            enableTransformation
                        )
                    }
                }
        }

        return model
    }

    /**
     * Stores the localization text unchanged; null clears the column.
     */
    fun saveLocalizationData(data: String?): Boolean {
        val values = ContentValues()
        values.put("localization_ray_db", data)
        return if (dbWrite.isOpen) {
            dbWrite.update("description_project_ray_db", values, null, null) != 0
        } else
            false
    }

    /**
     * model() later parses this string as LocalizationResult JSON, so it must be readable by Gson
     * for that read to succeed.
     */
    fun saveLocalizationResult(data: String?): Boolean {
        val values = ContentValues()
        values.put("localization_result_ray_db", data)
        return if (dbWrite.isOpen) {
            dbWrite.update("description_project_ray_db", values, null, null) != 0
        } else
            false
    }

    /**
     * The flag is stored as 1 or 0, and model() reads only 1 as enabled.
     */
    fun updateLocalizationState(isEnable: Boolean): Boolean {
        val values = ContentValues()
        values.put("localization_enable_ray_db", if (isEnable) 1 else 0)
        return if (dbWrite.isOpen) {
            dbWrite.update("description_project_ray_db", values, null, null) != 0
        } else
            false
    }

    /**
     * Stores the date as epoch milliseconds, which model() turns back into a Date.
     */
    fun updateDateTime(date: Date): Boolean {
        val values = ContentValues()
        values.put("date_ray_db", date.time)
        return if (dbWrite.isOpen) {
            dbWrite.update("description_project_ray_db", values, null, null) != 0
        } else
            false
    }
}
