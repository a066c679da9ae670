/*
 * Opens one project's SQLite database through SQLiteOpenHelper, creates or migrates its tables,
 * and exposes a single facade over per-table helper objects for points, multipoints and their
 * member points, the project description, custom fields, column templates, quick codes, and the
 * exception and cadastre logs. Each helper receives the readable and writable handles when this
 * object is built, and most public methods delegate straight to one helper. A few methods combine
 * helpers: deleting a multipoint removes its member points inside a transaction, and custom fields
 * and quick code groups add a point-table column before inserting their record. Schema upgrades
 * step forward one version at a time from v2 to v10, and export and backup go through FileUtil and
 * report their outcome as toasts.
 */
package net.ralnetra.raysurvey.storage.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.io.Closeable
import java.util.Date

import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadastre.CadastreTools
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.DB
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCodeGroup
import net.ralnetra.raysurvey.utils.fixFileName
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.Prefs

import timber.log.Timber

/**
 * The name argument is used twice: as the database file name passed to SQLiteOpenHelper and as the
 * project name given to DBFuncProject. Implementing Closeable lets callers hold it in a Kotlin use
 * block.
 */
class DatabaseHandler constructor(
    private val context: Context,
    name: String,
    version: Int,
) :
    SQLiteOpenHelper(context, name, null, version), Closeable {

    companion object {
        /**
         * Computed once, when the companion is first initialised, by reading every declared field
         * of DB through reflection and keeping the text form of the value each field holds.
         */
        val allDefaultColumns: List<String> = getDefaultColumns()
        private fun getDefaultColumns(): List<String> {
            val fields = DB::class.java.declaredFields
            val columns: MutableList<String> = mutableListOf()

            for (item in fields) {
                columns.add(item?.get(this).toString())
            }
            return columns
        }
    }

    /**
     * Property initialisers run in declaration order after the SQLiteOpenHelper constructor, so
     * this first access to readableDatabase opens the file and runs onCreate or onUpgrade before
     * any helper object exists.
     */
    private var tablePoint = DBFuncPoints(readableDatabase, writableDatabase)
    private var tableMultipoint =
        DBFuncMultipoint(readableDatabase, writableDatabase)
    private var tableMultipointPoints =
        DBFuncMultipointPoints(readableDatabase, writableDatabase)
    /**
     * Only the description helper also receives the project name, which getProjectName later reads
     * back through tableDescription.name.
     */
    private var tableDescription: DBFuncProject =
        DBFuncProject(name, readableDatabase, writableDatabase)
    private var tableCustomFields =
        DBFuncCustomFields(readableDatabase, writableDatabase)
    private var tableColumnsTemplate =
        DBFuncColumnsTemplate(readableDatabase, writableDatabase)
    private var tableExceptionLog =
        DBExceptionLog(readableDatabase, writableDatabase)
    private var tableQuickCode = DBQuickCode(readableDatabase, writableDatabase)
    private var tableQuickCodeGroup =
        DBQuickCodeGroup(readableDatabase, writableDatabase)
    private var tableCadastreLog =
        DBCadastreLog(readableDatabase, writableDatabase)


    /**
     * Runs the primary constructor, so the file is already open and migrated, then writes the
     * project's description, model, spatial reference and the cadastre and transformation flags
     * into the description table.
     */
    constructor(
        context: Context,
        name: String,
        version: Int,
        description: String?,
        model: String?,
        spatialRef: Int,
        isCadastre: Boolean,
        enableTransformation: Boolean,
    ) : this(context, name, version) {
        tableDescription.updateData(description, model, spatialRef, isCadastre,enableTransformation)
    }

    /**
     * The checks are not else-if branches: each step bumps oldVersion, so the next check also
     * matches and upgrades chain. For example, oldVersion 6 runs the v6→v7, v7→v8, v8→v9 and
     * v9→v10 steps in that order. Any oldVersion outside 2 to 9 matches none of them, and
     * newVersion is never read.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        var oldVersion = oldVersion

        if (oldVersion == 2) {
            upgradeV2toV3(db)
            oldVersion = 3
        }
        if (oldVersion == 3) {
            upgradeV3toV4(db)
            oldVersion = 4
        }

        if (oldVersion == 4) {
            upgradeV4toV5(db)
            oldVersion = 5
        }

        if (oldVersion == 5) {
            upgradeV5toV6(db)
            oldVersion = 6
        }

        if (oldVersion == 6) {
            upgradeV6toV7(db)
            oldVersion = 7
        }

        if (oldVersion == 7) {
            upgradeV7toV8(db)
            oldVersion = 8
        }

        if (oldVersion == 8) {
            upgradeV8toV9(db)
            oldVersion = 9
        }

        // This is the final step, so oldVersion is not bumped after it.
        if (oldVersion == 9) {
            upgradeV9toV10(db)
        }

    }

    /**
     * Any exception, such as a column that already exists, is caught and ignored, so onUpgrade
     * still returns normally.
     */
    private fun upgradeV9toV10(db: SQLiteDatabase) {
        Timber.d("upgrading database: v9 -> v10")
        try {
            db.execSQL("ALTER TABLE 'description_project_ray_db' ADD COLUMN enable_transformation  INTEGER")
        } catch (e: Exception) {
        }
    }

    /**
     * The cadastre log table is created first; if that call throws, the ALTER that follows is
     * skipped because both statements share one try block.
     */
    private fun upgradeV8toV9(db: SQLiteDatabase) {
        Timber.d("upgrading database: v8 -> v9")
        try {
            DBCadastreLog.createTable(db)
            db.execSQL("ALTER TABLE 'description_project_ray_db' ADD COLUMN is_cadastre  INTEGER")
        } catch (e: Exception) {
        }
    }

    /**
     * Template rows are deleted before the new sigma and caster-user columns are added to both
     * point tables. All five statements share one try, so a failure at any statement skips the
     * statements after it.
     */
    private fun upgradeV7toV8(db: SQLiteDatabase) {
        Timber.d("upgrading database: v7 -> v8")
        try {
            db.execSQL("DELETE FROM 'columns_template_ray_db'")
            db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN sigma_ray_db  INTEGER")
            db.execSQL("ALTER TABLE 'multipoint_points_ray_db' ADD COLUMN sigma_ray_db  INTEGER")
            db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN caster_user_ray_db  TEXT")
            db.execSQL("ALTER TABLE 'multipoint_points_ray_db' ADD COLUMN caster_user_ray_db  TEXT")
        } catch (e: Exception) {
        }
    }

    private fun upgradeV6toV7(db: SQLiteDatabase) {
        Timber.d("upgrading database: v6 -> v7")
        try {
            db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN picture  TEXT")
            db.execSQL("ALTER TABLE 'multipoint_ray_db' ADD COLUMN picture  TEXT")
        } catch (e: Exception) {
        }
    }

    /**
     * Creates the exception log, quick code and quick code group tables, empties the column
     * templates, then adds symbol, localisation and quick-code visibility columns. Everything sits
     * in one try block, so the first failing statement ends this step silently.
     */
    private fun upgradeV5toV6(db: SQLiteDatabase) {
        Timber.d("upgrading database: v5 -> v6")
        try {
            DBExceptionLog.createTable(db)
            DBQuickCode.createTable(db)
            DBQuickCodeGroup.createTable(db)
            db.execSQL("DELETE FROM 'columns_template_ray_db'")
            db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN symbol  INTEGER")
            db.execSQL("ALTER TABLE 'description_project_ray_db' ADD COLUMN localization_enable_ray_db  INTEGER default 0")
            db.execSQL("ALTER TABLE 'description_project_ray_db' ADD COLUMN localization_ray_db TEXT default ''")
            db.execSQL("ALTER TABLE 'description_project_ray_db' ADD COLUMN localization_result_ray_db TEXT default ''")
            db.execSQL("ALTER TABLE 'columns_template_ray_db' ADD COLUMN quick_code_columns_visibility_ray_db  BLOB")
        } catch (e: Exception) {
        }
    }

    /**
     * Each ALTER has its own try, so the description column is still added when adding code fails.
     */
    private fun upgradeV4toV5(db: SQLiteDatabase) {
        Timber.d("upgrading database: v4 -> v5")
        try {
            db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN code TEXT")
        } catch (e: Exception) {
        }
        try {
            db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN description TEXT")
        } catch (e: Exception) {
        }
    }

    /**
     * Unlike the other steps this one has no try block: a failing ALTER propagates out of
     * onUpgrade and the later steps in the chain do not run.
     */
    private fun upgradeV3toV4(db: SQLiteDatabase) {
        Timber.d("upgrading database: v3 -> v4")
        db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN is_tilt_corrected_ray_db INTEGER default 0")
        db.execSQL("ALTER TABLE 'multipoint_points_ray_db' ADD COLUMN is_tilt_corrected_ray_db INTEGER default 0")
    }

    /**
     * Adds the caster IP and mount point columns to both point tables, each with a default value
     * so rows already stored receive it.
     */
    private fun upgradeV2toV3(db: SQLiteDatabase) {
        Timber.d("upgrading database: v2 -> v3")
        try {
            db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN caster_ip_ray_db TEXT default ''")
        } catch (e: Exception) {
            // Each column has its own try block, so the tables and their data are kept.
            Timber.e(e)
        }
        try {
            db.execSQL("ALTER TABLE 'point_ray_db' ADD COLUMN mount_point_ray_db TEXT default ''")
        } catch (e: Exception) {
            Timber.e(e)
        }
        try {
            db.execSQL("ALTER TABLE 'multipoint_points_ray_db' ADD COLUMN caster_ip_ray_db TEXT default ''")
        } catch (e: Exception) {
            Timber.e(e)
        }
        try {
            db.execSQL("ALTER TABLE 'multipoint_points_ray_db' ADD COLUMN mount_point_ray_db TEXT default ''")
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Write-ahead logging is turned off on every open, before the base class's onOpen, so
     * databases created before this setting are covered too.
     */
    override fun onOpen(db: SQLiteDatabase) {
        db.disableWriteAheadLogging()
        super.onOpen(db)
    }

    /**
     * A new file gets every table at once; the upgrade steps are skipped because SQLiteOpenHelper
     * calls only onCreate for a fresh database.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.disableWriteAheadLogging()
        DBFuncPoints.createPointTable(db)
        DBFuncMultipoint.createMultipointTable(db)
        DBFuncMultipointPoints.createMultipointPointTable(db)
        DBFuncProject.createTable(db)
        DBFuncCustomFields.createTable(db)
        DBFuncColumnsTemplate.createDataColumnsTable(db)
        DBExceptionLog.createTable(db)
        DBQuickCode.createTable(db)
        DBQuickCodeGroup.createTable(db)
        DBCadastreLog.createTable(db)
    }

    /**
     * Reads MAX(id_ray_db) and adds one. If the cursor has no first row, lastID is -1 and the
     * result is 0; with a largest id of 41 it returns 42. The id is only predicted here, nothing
     * is reserved.
     */
    private fun getNextId(table: String): Long {
        val idQuery = "SELECT MAX(id_ray_db) AS max_id FROM $table"
        val lastID: Long = readableDatabase.rawQuery(idQuery, null).use {
            if (it.moveToFirst())
                it.getLong(0)
            else -1
        }
        return lastID + 1
    }

    /**
     * store new point into database
     */
    fun storePoint(point: ModelPoint): Boolean =
        tablePoint.insertData(point)

    /**
     * Writes to the multipoint points table rather than the standalone point table used by
     * storePoint.
     */
    fun storeMultipointPoint(point: ModelPoint): Boolean =
        tableMultipointPoints.insertData(point)

    fun getAllPointFields(): ArrayList<String> {
        return tablePoint.allFields()
    }

    fun deletePoint(id: Long): Boolean {
        return tablePoint.deletePoint(id)
    }

    fun deleteMultipointPoint(id: Long): Boolean {
        return tableMultipointPoints.deletePoint(id)
    }

    /**
     * Empties the point, multipoint and exception log tables. Multipoint member points, the
     * project description, templates and quick codes are not touched here.
     */
    fun clearDatabase() {
        tablePoint.deleteAllPoint()
        tableMultipoint.deleteAll()
        tableExceptionLog.deleteAll()
    }

    fun updateProjectDateTime(date: Date) {
        tableDescription.updateDateTime(date)
    }

    /**
     * The flag picks the table: true updates the multipoint points table, false the standalone
     * point table.
     */
    fun updatePoint(point: ModelPoint, isMultipointPoint: Boolean): Boolean {
        return if (isMultipointPoint) tableMultipointPoints.updatePoint(point) else tablePoint.updatePoint(point)
    }

    fun selectAllPoints(): List<ModelPoint> {
        return tablePoint.allPoint()
    }

    fun getLastPointName(pointClass: PointClass?): String? {
        return tablePoint.getLastPointName(pointClass)
    }

    /**
     * Only maxId and limit are required; name and pointClass default to null and are passed
     * through unchanged.
     */
    fun getSomePoints(
        name: String? = null,
        pointClass: PointClass? = null,
        maxId: Long,
        limit: Int
    ): ArrayList<ModelPoint> {
        return tablePoint.getSomePoints(name, pointClass, maxId, limit)
    }

    fun getMaxPointNameValue(): String? {
        return tablePoint.getMaxNameValue()
    }

    /**
     * Type 0 is used for polylines throughout this class and type 1 for polygons.
     */
    fun getMaxPolyLineNameValue(): String? {
        return tableMultipoint.getMaxNameValue(0)
    }

    fun getMaxPolyGonNameValue(): String? {
        return tableMultipoint.getMaxNameValue(1)
    }

    fun getPointsWithOrder(
        name: String?,
        pointClass: PointClass?,
        filterByQuickCode: Boolean,
        lastSortValue: String = "-1",
        limit: Int,
        sortBy: Int
    ) =
        tablePoint.getPointsWithOrder(name, pointClass, filterByQuickCode, lastSortValue, limit, sortBy)

    fun allPointNames(): HashMap<Long, String> {
        return tablePoint.allPointNames()
    }

    /**
     * Kept as a separate two-argument overload that forwards with sortBy -1.
     */
    fun getPointsByIds(pointsId: List<Long>, isMultipoint: Boolean): ArrayList<ModelPoint> {
        return getPointsByIds(pointsId,isMultipoint,-1)
    }

    /**
     * Ids are fetched in batches of at most 100 per query. For example, 250 ids give batches of
     * 100, 100 and 50, fetched in that order. Each batch is queried with the same sortBy and its
     * rows are appended after the previous batch's rows. selectedIdList is cleared after every
     * batch so ids never repeat between queries.
     */
    fun getPointsByIds(
        pointsId: List<Long>,
        isMultipoint: Boolean,
        sortBy: Int = -1
    ): ArrayList<ModelPoint> {
        val resultPoints = ArrayList<ModelPoint>(pointsId.size)
        val temPointIdList = ArrayList(pointsId)
        val selectedIdList = ArrayList<Long>()
        while (temPointIdList.size > 0) {
            var selectCount = 0
            while (temPointIdList.size > 0 && selectCount < 100) {
                selectedIdList.add(temPointIdList.removeAt(0))
                selectCount++
            }
            if (isMultipoint)
                resultPoints.addAll(tableMultipointPoints.getAllPoint(selectedIdList, sortBy))
            else
                resultPoints.addAll(tablePoint.getAllPoint(selectedIdList, sortBy))
            selectedIdList.clear()

        }
        return resultPoints
    }

    /**
     * Takes the ids at positions page*pageSize up to, but not including, page*pageSize+pageSize,
     * dropping positions past the end. With pageSize 20 and page 2 that is positions 40 to 59; if
     * ids holds 45 entries only 40 to 44 are kept, giving 5 ids.
     */
    fun getSomePoints(
        ids: List<Long>,
        pageSize: Int,
        page: Int,
        isMultipoint: Boolean,
        sortBy: Int = -1
    ): ArrayList<ModelPoint> {
        val idList: MutableList<Long> = ArrayList()
        for (i in (page * pageSize) until (page * pageSize + pageSize)) {
            if (i < ids.size)
                idList.add(ids[i])
        }
        return getPointsByIds(idList, isMultipoint, sortBy)
    }

    fun getPointsCount(): Int {
        return tablePoint.pointsCount()
    }

    fun getMultiPointCount(type: Int): Int {
        return tableMultipoint.multipointCount(type)
    }

    /**
     * Delegates to getNextId, so it returns MAX(id)+1 of point_ray_db at the moment of the call.
     */
    fun getNextPointId(): Long {
        return getNextId("point_ray_db")
    }

    /**
     * A null multipoint returns null without touching the database; otherwise it returns whatever
     * the insert returns.
     */
    fun storeMultipoint(mp: ModelMultipoint?): Long? {
        return mp?.let { tableMultipoint.insertMultipoint(it) }
    }

    fun getNextMultipointId(type: Int): Long {
        return tableMultipoint.getNextId(type)
    }

    fun getLastMultipointName(type: Int): String? {
        return tableMultipoint.getLastName(type)
    }

    fun getNextCadId(type: Int, cadName: String): Long {
        return tableMultipoint.getNextCadId(type, cadName)
    }

    fun getLastCadName(type: Int, cadName: String): String? {
        return tableMultipoint.getLastCadName(type, cadName)
    }

    /**
     * A null multipoint returns false and no update is attempted.
     */
    fun updateMultipoint(multipoint: ModelMultipoint?): Boolean {
        return if (multipoint != null) {
            tableMultipoint.updateMultipoint(multipoint)
        } else false
    }

    fun getAllMultipoints(): ArrayList<ModelMultipoint> {
        return tableMultipoint.allMultipoint()
    }

    fun getSomePolylines(name: String?, maxId: Long, limit: Int): ArrayList<ModelMultipoint> {
        return tableMultipoint.getSomeMultipoints(name, 0, maxId, limit)
    }

    fun getSomePolygons(name: String?, maxId: Long, limit: Int): ArrayList<ModelMultipoint> {
        return tableMultipoint.getSomeMultipoints(name, 1, maxId, limit)
    }

    fun getPolylinesByOrder(name: String?, lastSortValue: String = "-1", limit: Int, sortBy: Int) =
        tableMultipoint.getMultipointsByOrder(name, 0, lastSortValue, limit, sortBy)

    fun getPolygonsByOrder(name: String?, lastSortValue: String = "-1", limit: Int, sortBy: Int) =
        tableMultipoint.getMultipointsByOrder(name, 1, lastSortValue, limit, sortBy)

    fun getAllMultipoints(ids: List<Long>): ArrayList<ModelMultipoint> {
        return tableMultipoint.getAllMultipoint(ids)
    }

    fun getAllMultipointsByType(type: Int): ArrayList<ModelMultipoint> {
        return tableMultipoint.getAllMultipointByType(type)
    }

    fun getMultipointById(id: Long): ModelMultipoint? {
        return tableMultipoint.getMultipointById(id)
    }

    /**
     * The multipoint is read before it is deleted so its pointIDs are still available. Each
     * member-point deletion is combined with the non-short-circuit and, so every deletion still
     * runs after one fails. The whole run is committed only when every delete returned true;
     * otherwise endTransaction(false) rolls it all back. When deletePoints is false, only the
     * multipoint row is deleted.
     */
    fun deleteMultipoint(id: Long, deletePoints: Boolean): Boolean {
        var result: Boolean
        startTransaction()
        val multipoint = getMultipointById(id)
        result = tableMultipoint.deleteMultipoint(id)
        if (deletePoints && result) {
            //delete all points of multipoint...
            multipoint?.pointIDs?.forEach {
                result = result and deleteMultipointPoint(it)
            }
            endTransaction(result)
            return result
        }
        endTransaction(result)
        return result
    }

    /**
     * These properties hold no state: every read calls the matching getter and queries the
     * database again. JvmName gives Java callers field-like accessor names.
     */
    val projectModel: ModelProject? @JvmName("projectModel") get() = getProjectModel()
    val spatialReference: Int @JvmName("spatialReference") get() = getSpatialReference()
    val projectName: String @JvmName("projectName") get() = getProjectName()
    val allCustomFieldsPoints: ArrayList<ModelCustomField> @JvmName("allCustomFieldsPoints") get() = getAllCustomFieldsPoints()
    val allPointFields: ArrayList<String> @JvmName("allPointFields") get() = getAllPointFields()
    val quickCodeGroups @JvmName("quickCodeGroups") get() = getQuickCodeGroups()
    val quickCodeGroupsTitle @JvmName("quickCodeGroupsTitle") get() = getQuickCodeGroupsTitle()
    val pointsCount: Int @JvmName("pointsCount") get() = getPointsCount()
    val nextPointId: Long @JvmName("nextPointId") get() = getNextPointId()
    val allMultipoints: ArrayList<ModelMultipoint> @JvmName("allMultipoints") get() = getAllMultipoints()

    fun getProjectModel(): ModelProject? {
        return tableDescription.model()
    }

    fun getSpatialReference(): Int {
        // When no project row can be read, the WGS84 well-known id is used as the spatial
        // reference.
        return (getProjectModel()?.spatialReference ?: UTMZone.WGS84.wkid)
    }

    /**
     * The stored project name is passed through fixFileName before it is returned, and export and
     * backup use that result.
     */
    fun getProjectName(): String {
        return fixFileName(tableDescription.name)
    }

    fun updateDescription(des: String?, model: String?, ref: Int): Boolean {
        return tableDescription.updateData(des, model, ref)
    }

    /**
     * Adds the column to the point table; setCustomPointFields calls it before inserting the
     * field's metadata.
     */
    private fun addCustomField(field: String): Boolean {
        return tablePoint.addCustomField(field)
    }

    /**
     * Adds a point-table column named after a quick code group's title; addQuickCodegroup depends
     * on this.
     */
    private fun addNewColumn(field: String): Boolean {
        return tablePoint.addNewColumn(field)
    }

    /**
     * Looks the template up by name first: an unknown name is inserted, an existing one is
     * updated, so names stay unique.
     */
    fun storeColumnsTemplate(template: ModelColumnsTemplate): Boolean {
        return if (getColumnsTemplate(template.name) == null)
            tableColumnsTemplate.insertTemplate(template)
        else tableColumnsTemplate.updateTemplate(template)

    }

    fun deleteColumnsTemplate(templateName: String?): Boolean {
        return if (templateName != null) tableColumnsTemplate.deleteTemplate(templateName)
        else false
    }

    fun getAllColumnsTemplateNames(): ArrayList<String> {
        return tableColumnsTemplate.allNames()
    }

    fun getColumnsTemplate(templateName: String): ModelColumnsTemplate? {
        return tableColumnsTemplate.getTemplate(templateName)
    }

    /**
     * Must be paired with endTransaction on the same writable handle; deleteMultipoint is one such
     * pair.
     */
    fun startTransaction() {
        writableDatabase.beginTransaction()
    }

    /**
     * Calling this with no open transaction does nothing. Skipping setTransactionSuccessful makes
     * endTransaction roll back every change since beginTransaction.
     */
    fun endTransaction(isSuccess: Boolean) {
        if (writableDatabase.inTransaction().not())
            return

        if (isSuccess) {
            writableDatabase.setTransactionSuccessful()
        }
        writableDatabase.endTransaction()
    }

    fun getAllCustomFieldsPoints(): ArrayList<ModelCustomField> {
        return tableCustomFields.allCustomFields()
    }

    /**
     * An id of 0 or more is treated as an existing field and only its record is updated. A
     * negative id first adds the column to the point table, and the field record is inserted only
     * if that succeeds, so a record never refers to a column that was not created.
     */
    fun setCustomPointFields(mcf: ModelCustomField): Boolean {
        val result: Boolean

        if (mcf.id >= 0)
            result = tableCustomFields.updateField(mcf)
        else {
            result = if (addCustomField(mcf.name)) tableCustomFields.insertField(mcf)
            else false
        }

        if (!result) Timber.e("could not setCustomPointFields for $mcf")

        return result
    }

    /**
     * Returns FileUtil's pair unchanged; the caller has to inspect the exception part to learn the
     * outcome.
     */
    fun exportProject(): Pair<String?, FileUtil.ExportException> {
        return FileUtil.exportProject(context, getProjectName())
    }
    @Suppress("MoveVariableDeclarationIntoWhen")
    fun backUpCurrentProject() {
        // A null result from FileUtil shows the failure toast; any other value counts as success.
        when (FileUtil.exportProject(context, getProjectName(), FileUtil.PROJECTS_PATH)) {
            null -> showToast(context,context.getString(R.string.project_export_failure),
                Toasty.Type.ERROR)
            else -> showToast(context,context.getString(R.string.project_exported),
                Toasty.Type.SUCCESS)
        }
    }

    /**
     * Reports the Boolean result of exporting all projects as a success or error toast.
     */
    fun exportAllProjects(){
        if(FileUtil.exportAllProjects(context))
            showToast(context,context.getString(R.string.projects_exported),
                Toasty.Type.SUCCESS)
        else
            showToast(context,context.getString(R.string.projects_export_failure),
                Toasty.Type.ERROR)
    }

    /**
     * Must be called from a coroutine; progress text and the project count are reported back
     * through the two callbacks.
     */
    suspend fun backupAllProjects(
        onUpdate: (String) -> Unit,
        projectsCount: (Int) -> Unit
    ) = FileUtil.backupAllProjects(context, onUpdate, projectsCount)

    fun saveLocalizationData(data: String?) = tableDescription.saveLocalizationData(data)
    fun saveLocalizationResult(data: String?) = tableDescription.saveLocalizationResult(data)
    fun updateLocalizationState(isEnable: Boolean) = tableDescription.updateLocalizationState(isEnable)

    fun getQuickCodeGroups() = tableQuickCodeGroup.getAll()
    /**
     * Each title is also the name of a point-table column, as addQuickCodegroup shows.
     */
    fun getQuickCodeGroupsTitle() = getQuickCodeGroups().map { it.title }

    /**
     * The point-table column is added first and the group row is inserted only if that worked. The
     * group starts with id 0 and not selected.
     */
    fun addQuickCodegroup(title: String, description: String): Boolean {
        var result = addNewColumn(title)
        if (result)
            result = tableQuickCodeGroup.insert(
                ModelQuickCodeGroup(0L, title, description, false)
            )
        return result
    }

    fun setSelectedQuickCodegroup(id: Long) = tableQuickCodeGroup.setSelected(id)
    fun getByButtonIdAndGroupId(id: Long, groupId: Long): ModelQuickCode? {
        return tableQuickCode.getByIdAndGroupId(id, groupId)
    }
    fun updateQuicCode(modelQuickCode: ModelQuickCode) =
        tableQuickCode.updateOrInsertQuicCode(modelQuickCode)

    fun checkQuickCodeNameExist(codeName: String, groupId: Long, codeId: Long) =
        tableQuickCode.checkQuickCodeNameExist(codeName, groupId, codeId)

    fun getAllQuickCodeByGroupId(groupId: Long) =
        tableQuickCode.getByGroupId(groupId)

    fun getAllActiveByGroupId(groupId: Long) =
        tableQuickCode.getAllActiveByGroupId(groupId)

    fun deleteQuickCode(id: Long): Boolean {
        return tableQuickCode.delete(id)
    }

    fun findActiveQuickCodeGroup() = tableQuickCodeGroup.getActiveGroup()

    /**
     * The group's title names the point column that receives the quick code id; if the group
     * cannot be found, nothing is written.
     */
    fun addQuickCodeIdToPoint(pointId: Long, quickCode: ModelQuickCode) {
        val columnName = tableQuickCodeGroup.get(quickCode.groupId)?.title
        if (columnName != null)
            tablePoint.addQuickCodeId(columnName, quickCode.id, pointId)
    }

    fun deleteAllPoints(
        pointClass: PointClass?,
        filterByQuickCode: Boolean,
        name: String
    ) =
        tablePoint.deleteAllPointByFilters(pointClass, filterByQuickCode, name)

    fun deleteAllMultiPoints(multiPointIds: List<Long>) =
        tableMultipointPoints.deleteAllPointByIds(multiPointIds)

    /**
     * For each multipoint removed by the filter, its member points are deleted from the multipoint
     * points table when it has any. Returns the ids of the removed multipoints in the helper's
     * order.
     */
    fun deleteAllMultiPointByFilter(name: String, type: Int): List<Long> {
        return tableMultipoint.deleteAllByFilter(name, type).map { m ->
            if (m.pointIDs.isNotEmpty())
                tableMultipointPoints.deleteAllPointByIds(m.pointIDs)
            m.id
        }
    }

    fun getPointById(id: Long) = tablePoint.getPointById(id)
    fun pointIsExistById(id: Long) = tablePoint.pointIsExistById(id)
    fun deletePointsByIds(selectedIds: List<Long>) = tablePoint.deletePointsByIds(selectedIds)
    /**
     * Same cascade as deleteAllMultiPointByFilter, but it selects multipoints by id instead of by
     * name and type.
     */
    fun deleteAllMultiPointByIds(ids: List<Long>) =
        tableMultipoint.deleteAllByIds(ids).map { m ->
            if (m.pointIDs.isNotEmpty())
                tableMultipointPoints.deleteAllPointByIds(m.pointIDs)
            m.id
        }

    fun addRTKStatusToPoint(pointID: Long, status: String) {
        tablePoint.addRTKStatus(pointID, status)
    }

    fun deleteColumnsTemplate() = tableColumnsTemplate.deleteTemplate()

    fun updatePointPicture(id: Long, pictureName: String?) {
        tablePoint.updatePointPicture(id, pictureName)
    }
    fun updateMultiPointPicture(id: Long, pictureName: String?) {
        tableMultipoint.updateMultiPointPicture(id, pictureName)
    }

    fun checkPointNameIsExist(pointName: String): Boolean {
        // when repeated point names are allowed, a name never counts as taken
        if (!Prefs.getBoolean("key_repeat_point_name"))
            return tablePoint.checkPointNameIsExist(pointName)

        return false
    }

    fun checkMultipointIsExist(name: String, type: Int) =
        tableMultipoint.checkMultipointIsExist(name, type)

    fun checkSamePointNameIsExist(name: String) = tablePoint.checkSamePointNameIsExist(name)
    fun getLastMeasuredPoint() = tablePoint.getLastMeasurePoint()

    fun customFields() = tablePoint.customFields()

    /**
     * Projects longitude and latitude from WGS84 into the project's spatial reference and writes
     * easting and northing onto the caller's model before it is turned into a cadastre record, so
     * the passed model is changed.
     */
    fun storeCadastreData(model: ModelPoint) {
        val projectedCoordinates = MapUtils().project(
            model.lon,
            model.lat,
            UTMZone.WGS84.wkid,
            this.getSpatialReference()
        )
        with(model) {
            easting = projectedCoordinates.x
            northing = projectedCoordinates.y
        }
        val cadastreModel = CadastreTools.getCadastreModel(model)
        tableCadastreLog.insert(cadastreModel)
    }
    /**
     * Reads every cadastre log row and hands them to CadastreTools under the current project name;
     * the returned string comes straight from that export.
     */
    fun exportCadastreData(): String? {
        val cadastreModels = tableCadastreLog.getAllData()
        return CadastreTools.export(
            context,
            getProjectName(),
            cadastreModels
        )
    }
    override fun close() {
        super.close()
        readableDatabase.close()
        writableDatabase.close()
    }
}
