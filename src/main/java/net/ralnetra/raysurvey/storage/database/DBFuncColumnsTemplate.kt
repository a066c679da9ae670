/*
 * Stores named column templates in one SQLite table, one row per template keyed by its name. Each
 * column list and visibility map of a template is turned into Java-serialized bytes and kept in
 * its own BLOB column; reading runs the same path backwards through a cursor and casts each value
 * back to an ArrayList or HashMap. Reads use dbRead and writes use dbWrite, and each public method
 * first checks that its handle is open, returning an empty list, null or false if it is not. The
 * table must exist before any of this, which createDataColumnsTable ensures.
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
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import timber.log.Timber

/**
 * Takes separate read and write handles, and each method checks only the one it uses.
 */
class DBFuncColumnsTemplate(private val dbRead: SQLiteDatabase, private val dbWrite: SQLiteDatabase) {
    private val table = "columns_template_ray_db"
    /**
     * Returns every stored template name in the order the query yields them, since no ordering is
     * requested; the list is empty when the handle is closed or the table has no rows.
     */
    fun allNames(): ArrayList<String> {
        val retList = ArrayList<String>()
        if (dbRead.isOpen) {
            val c = dbRead.query(
                table, arrayOf(nameTable),
                null, null, null, null, null
            )
            // use closes the cursor even if reading a row throws.
            c.use { c ->
                if (c.moveToFirst()) {
                    do {
                        retList.add(c.getString(c.getColumnIndex(nameTable)))
                    } while (c.moveToNext())
                }
            }
        }
        return retList
    }

    /**
     * Because the name column is the primary key, at most one row can match; null means the handle
     * was closed or no template has that name.
     */
    fun getTemplate(name: String): ModelColumnsTemplate? {
        var template: ModelColumnsTemplate? = null
        if (dbRead.isOpen) {
            dbRead.query(table, null, "$nameTable = ?", arrayOf(name), null, null, null).use { c ->
                if (c.moveToFirst()) template =
                    createTemplateFromCursor(c)
            }
        }
        return template
    }

    /**
     * Returns true only if a row was actually removed, so an unknown name and a closed handle both
     * give false.
     */
    fun deleteTemplate(templateName: String): Boolean {
        return if (dbWrite.isOpen) {
            dbWrite.delete(table, "$nameTable = ?", arrayOf(templateName)) != 0
        } else false
    }

    /**
     * Removes every template and returns false when the table was already empty.
     */
    fun deleteTemplate(): Boolean {
        return if (dbWrite.isOpen) {
            dbWrite.delete(table, null, null) != 0
        } else false
    }

    /**
     * insert reports failure as -1, which includes a row whose name already exists because the
     * name is the primary key; a closed handle leaves insertValue at -1 and takes the same logged
     * false path.
     */
    fun insertTemplate(template: ModelColumnsTemplate): Boolean {
        val cv: ContentValues
        var insertValue = (-1L).toLong()
        return try {
            // Serializing can throw IOException, which lands in the catch block and returns false.
            cv = prepareData(template)
            if (dbWrite.isOpen) insertValue = dbWrite.insert(table, null, cv)
            if (insertValue == -1L) {
                Timber.e("could not store columns template to $table")
                false
            } else true
        } catch (e: Exception) {
            Timber.e("could not store columns template to $table")
            Timber.e(e)
            false
        }
    }

    /**
     * Matches the row by template.name, so it cannot rename a template; false when no row has that
     * name, when the handle is closed or when serializing fails.
     */
    fun updateTemplate(template: ModelColumnsTemplate): Boolean {
        var affected = 0L
        return try {
            val cv = prepareData(template)
            if (dbWrite.isOpen) affected = dbWrite.update(
                table,
                cv,
                "$nameTable = ?",
                arrayOf(template.name)
            ).toLong()
            affected != 0L
        } catch (e: Exception) {
            Timber.e("could not update columns template to $table")
            Timber.e(e)
            false
        }
    }

    /**
     * Puts the name as TEXT and each of the ten collections as serialized bytes, one column per
     * collection, including the quick-code map.
     */
    private fun prepareData(template: ModelColumnsTemplate): ContentValues {
        val cv = ContentValues()
        cv.put(nameTable, template.name)
        cv.put(pointColumnsTable, serialize(template.pointColumns))
        cv.put(pointColumnsVisibilityTable, serialize(template.pointColumnsVisibility))
        cv.put(pointColumnsVisibilityTableCustomColumn, serialize(template.pointCustomColumnsVisibility))
        cv.put(pointColumnsVisibilityTableQuickCode, serialize(template.pointQuickCodeColumnsVisibility))
        cv.put(polylineColumnsTable, serialize(template.polylineColumns))
        cv.put(polylineColumnsVisibilityTable, serialize(template.polylineColumnsVisibility))
        cv.put(polylineColumnsVisibilityTableCustomColumn, serialize(template.polylineCustomColumnsVisibility))
        cv.put(polygonColumnsTable, serialize(template.polygonColumns))
        cv.put(polygonColumnsVisibilityTable, serialize(template.polygonColumnsVisibility))
        cv.put(polygonColumnsVisibilityTableCustomColumn, serialize(template.polygonCustomColumnsVisibility))
        return cv
    }

    /**
     * The casts are not checked, so a blob holding another type throws ClassCastException; only
     * the quick-code column is read through a fallback, the other nine must decode or the whole
     * read fails.
     */
    private fun createTemplateFromCursor(c: Cursor): ModelColumnsTemplate {
        val name = c.getString(c.getColumnIndex(nameTable))
        val pointColumns =
            deserialize(c.getBlob(c.getColumnIndex(pointColumnsTable))) as ArrayList<String>
        val pointColumnsVisibility =
            deserialize(c.getBlob(c.getColumnIndex(pointColumnsVisibilityTable))) as HashMap<String, Boolean>
        val pointCustomColumnVisibility =
            deserialize(c.getBlob(c.getColumnIndex(pointColumnsVisibilityTableCustomColumn))) as HashMap<String, Boolean>
        val polylineColumns =
            deserialize(c.getBlob(c.getColumnIndex(polylineColumnsTable))) as ArrayList<String>
        val polylineColumnsVisibility =
            deserialize(c.getBlob(c.getColumnIndex(polylineColumnsVisibilityTable))) as HashMap<String, Boolean>
        val polylineCustomColumnVisibility =
            deserialize(c.getBlob(c.getColumnIndex(polylineColumnsVisibilityTableCustomColumn))) as HashMap<String, Boolean>
        val polygonColumns =
            deserialize(c.getBlob(c.getColumnIndex(polygonColumnsTable))) as ArrayList<String>
        val polygonColumnsVisibility =
            deserialize(c.getBlob(c.getColumnIndex(polygonColumnsVisibilityTable))) as HashMap<String, Boolean>
        val polygonCustomColumnVisibility =
            deserialize(c.getBlob(c.getColumnIndex(polygonColumnsVisibilityTableCustomColumn))) as HashMap<String, Boolean>
        val quickCode: HashMap<String, Boolean> = getQuickCode(c)
        return ModelColumnsTemplate(
            name,
            pointColumns,
            pointColumnsVisibility,
            pointCustomColumnVisibility,
            polylineColumns,
            polylineColumnsVisibility,
            polylineCustomColumnVisibility,
            polygonColumns,
            polygonColumnsVisibility,
            polygonCustomColumnVisibility,
            quickCode
        )
    }


    /**
     * Any exception while reading the quick-code column, such as a null or undecodable value,
     * yields an empty map instead of failing the template.
     */
    private fun getQuickCode(c: Cursor): HashMap<String, Boolean> {
        return try {
            deserialize(c.getBlob(c.getColumnIndex(pointColumnsVisibilityTableQuickCode))) as HashMap<String, Boolean>

        } catch (e: Exception) {
            HashMap<String, Boolean>()
        }
    }

    /**
     * Writes obj with standard Java object serialization and returns the raw bytes.
     */
    @Throws(IOException::class)
    private fun serialize(obj: Any?): ByteArray {
        val out = ByteArrayOutputStream()
        val os = ObjectOutputStream(out)
        os.writeObject(obj)
        // ObjectOutputStream buffers internally, so without this flush toByteArray could miss the
        // tail of the stream.
        os.flush()
        val retVal = out.toByteArray()
        os.close()
        out.close()
        return retVal
    }

    /**
     * Column names live here so the instance methods and the CREATE TABLE statement use the same
     * strings.
     */
    companion object {
        private const val nameTable = "name_ray_db"
        private const val pointColumnsTable = "point_columns_list_ray_db"
        private const val pointColumnsVisibilityTable = "point_columns_visibility_ray_db"
        private const val pointColumnsVisibilityTableQuickCode = "quick_code_columns_visibility_ray_db"
        private const val pointColumnsVisibilityTableCustomColumn = "point_custom_columns_visibility_ray_db"
        private const val polylineColumnsTable = "polyline_columns_list_ray_db"
        private const val polylineColumnsVisibilityTable = "polyline_columns_visibility_ray_db"
        private const val polylineColumnsVisibilityTableCustomColumn =
            "polyline_custom_columns_visibility_ray_db"
        private const val polygonColumnsTable = "polygon_columns_list_ray_db"
        private const val polygonColumnsVisibilityTable = "polygon_columns_visibility_ray_db"
        private const val polygonColumnsVisibilityTableCustomColumn =
            "polygon_custom_columns_visibility_ray_db"

        /**
         * Reads back one object written by serialize; the caller decides what type to cast it to.
         */
        @Throws(IOException::class, ClassNotFoundException::class)
        private fun deserialize(object_: ByteArray): Any {
            val `in` = ByteArrayInputStream(object_)
            val ois = ObjectInputStream(`in`)
            val retObj = ois.readObject()
            `in`.close()
            ois.close()
            return retObj
        }

        /**
         * IF NOT EXISTS makes repeated calls harmless; the table name is written out here and must
         * stay equal to the table field used by the instance methods.
         */
        fun createDataColumnsTable(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS columns_template_ray_db " +
                        "(" + nameTable + " TEXT primary key, " +
                        pointColumnsTable + " BLOB , " +
                        pointColumnsVisibilityTable + " BLOB , " +
                        pointColumnsVisibilityTableCustomColumn + " BLOB , " +
                        polylineColumnsTable + " BLOB , " +
                        polylineColumnsVisibilityTable + " BLOB , " +
                        polylineColumnsVisibilityTableCustomColumn + " BLOB , " +
                        polygonColumnsTable + " BLOB , " +
                        polygonColumnsVisibilityTable + " BLOB , " +
                        polygonColumnsVisibilityTableCustomColumn + " BLOB, " +
                        pointColumnsVisibilityTableQuickCode + " BLOB);"
            )
        }
    }
}
