/*
 * Lets the user pick import settings for a DXF file in a dialog, then loads the file through
 * SpatiaLite's ImportDXF and hands the resulting points, lines and areas back through the
 * constructor callbacks. The constructor builds and shows the dialog, and its OK button calls
 * importDXF. importDXF starts a CustomProgressDialog whose run block calls doImportDXF.
 * doImportDXF reads the tables SpatiaLite created and passes each result to progressDialog.update,
 * and the dialog's update listener routes each object by its type to onLayerCreated,
 * onPointCreated, onMultiPointCreated or onTerminate. One per-layer counter, shared by all
 * geometry kinds, numbers the generated names.
 */
package net.ralnetra.raysurvey.utils.file

import android.content.Context
import android.net.Uri
import java.io.File
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Spatialite
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastShort

/**
 * Creating an instance is enough to start the flow: the init block shows the settings dialog at
 * once, and the callbacks are the only way results leave the class. onTerminate receives false
 * after a run that reached the end and true after any error message.
 */
class ImportUtilDXF(
    private val mUri: Uri,
    private val context: Context,
    private val storageManager: StorageManager,
    val onLayerCreated: (layerName: String, layerId: Int) -> Unit,
    val onPointCreated: (point: ModelPoint) -> Unit,
    val onMultiPointCreated: (model: List<ModelMultipoint>, importPoints: Boolean) -> Unit,
    val onTerminate: (isError: Boolean) -> Unit
) {
    /**
     * Declaration order must match the namingConfig spinner entries, because the chosen spinner
     * index is turned into a mode with PrefixMode.values()[index].
     */
    enum class PrefixMode {
        FILE_NAME, PREFIX, PREFIX_AND_FILE_NAME
    }

    /**
     * The constant names are the spinner labels and the selected index maps back through values(),
     * so index 1 is POINT, the value forced when the local system is picked.
     */
    enum class ImportDXFType {
        ALL, POINT, LINE, AREA
    }

    init {
        val dialog = CustomDialog(
            context,
            R.string.dxf_import_setting,
            R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL
        ) {
            startHelpActivity(context, "help-import-dxf")
        }
        // Used only to preselect the coordinate system spinner entry whose wkid equals the
        // project's.
        val currentProjectWKID = storageManager.project.spatialReference

        lateinit var itemSRID: ItemSpinner
        val prefix = ItemEditText(context.getString(R.string.dxf_prefix))
        // Disabled at first to match the default FILE_NAME naming, in which the prefix is not
        // used; the naming spinner enables it for the other two modes.
        prefix.isEnabled = false
        val importPoint = ItemCheckBox(
            context.getString(R.string.dxf_import_points),
            context.getString(R.string.dxf_line_and_area)
        )
        // Declared lateinit because the itemSRID listener below refers to importType, which is
        // created after itemSRID.
        lateinit var importType: ItemSpinner
        val dimension = arrayOf("3D", "2D")
        val itemDimension = ItemSpinner(context.getString(R.string.dimension), dimension)
        // Keeps only UTMZone entries whose zone is -1 or greater; indexOfFirst below returns -1 if
        // the project's wkid is not among them.
        val wkidTitleList = UTMZone.values().filter { it.zone >= -1 }
        val arrayAdapterFrom = wkidTitleList.map { it.title }.toTypedArray()
        val defaultFrom = wkidTitleList.indexOfFirst { it.wkid == currentProjectWKID }
        itemSRID = ItemSpinner(
            context.getString(R.string.coordinate_system),
            arrayAdapterFrom,
            defaultFrom
        ) { position, _ ->
            if (UTMZone.findIdByTitle(arrayAdapterFrom[position]!!)!! == UTMZone.LOCAL.wkid) {
                importType.setSelectedIndex(1)
                dialog.notifyDataSetChanged()
            }

        }
        importType = ItemSpinner(
            context.getString(R.string.dxf_import_items),
            ImportDXFType.values().map { it.name }.toTypedArray()
        )
        // Order matches PrefixMode: index 0 is FILE_NAME, 1 is PREFIX and 2 is
        // PREFIX_AND_FILE_NAME.
        val namingConfig = arrayOf(
            context.getString(R.string.file_name),
            context.getString(R.string.prefix),
            context.getString(R.string.prefix_file_name)
        )
        val namingConfigItemSpinner =
            ItemSpinner(context.getString(R.string.naming_config), namingConfig, 0) { position, _ ->
                prefix.isEnabled = position > 0
                dialog.notifyDataSetChanged()
            }
        val ok = ItemButtons(context.getString(R.string.ok)) {
            // Blocks an empty prefix in the modes that use it; the early return leaves the dialog
            // open so the user can correct it.
            if (namingConfigItemSpinner.selectedIndex > 0 && prefix.text.isEmpty()) {
                context.toastShort(
                    R.string.please_insert_valid_value,
                    Toasty.Type.WARNING
                )
                return@ItemButtons
            }
            // Spinner indices are mapped back through the same arrays and enum orders used to
            // build the spinners; the prefix text is passed even in FILE_NAME mode, where
            // doImportDXF ignores it.
            importDXF(
                prefix.text,
                importPoint.isChecked,
                dimension[itemDimension.selectedIndex],
                UTMZone.findIdByTitle(arrayAdapterFrom[itemSRID.selectedIndex]!!)!!,
                ImportDXFType.values()[importType.selectedIndex],
                storageManager.project.projectModel,
                PrefixMode.values()[namingConfigItemSpinner.selectedIndex]
            )
            dialog.dismiss()
        }
        dialog.addItem(itemSRID)
        dialog.addItem(importType)
        dialog.addItem(itemDimension)
        dialog.addItem(Item2Columns(namingConfigItemSpinner, prefix))
        dialog.addItem(importPoint)
        dialog.addItem(ok)
        dialog.show()
    }

    private fun importDXF(
        prefix: String,
        importPoint: Boolean,
        dimension: String,
        srid: Int,
        importType: ImportDXFType,
        modelProject: ModelProject?,
        prefixMode: PrefixMode
    ) {
        // The maximum starts at 0 and is raised by doImportDXF once the row counts of the imported
        // tables are known.
        val progressDialog =
            CustomProgressDialog(context).apply {
                setMax(0)
                setTitle(this@ImportUtilDXF.context.getString(R.string.load_data_from_file))
                // Any Throwable from the import becomes an update carrying its message, which the
                // listener below treats as an error string, so the caller gets onTerminate(true)
                // instead of an exception.
                setRun {
                    try {
                        doImportDXF(
                            prefix,
                            importPoint,
                            this,
                            dimension,
                            srid,
                            importType,
                            modelProject,
                            prefixMode
                        )
                    } catch (e: Throwable) {
                        this.update(e.message, false)
                    }
                }
                setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
                    override fun onUpdate(passObject: Any?) {
                        // Dispatch depends on what doImportDXF passes: null once after the import
                        // succeeds, a ModelPoint per point, an ImportMultiPointDXF per line or
                        // area table, and the literal finish at the end; any other value is taken
                        // as an error message.
                        when (passObject) {
                            null -> {
                                // Reports layer creation with an empty name and id 0, since the
                                // update carries no layer data.
                                onLayerCreated("", 0)
                            }
                            is ModelPoint -> {
                                onPointCreated(passObject)
                            }
                            is ImportMultiPointDXF -> {
                                onMultiPointCreated(passObject.model, passObject.importPoints)
                            }
                            "finish" -> {
                                onTerminate(false)
                            }
                            else -> {
                                // Shows the message, such as Could not import DXF file, as an
                                // error toast before ending the run.
                                this@ImportUtilDXF.context.showToast(
                                    passObject.toString(),
                                    Toasty.Type.ERROR
                                )
                                onTerminate(true)
                            }
                        }
                    }
                })
                start()
            }
    }

    private fun doImportDXF(
        prefix: String,
        importLineAndAreaPoints: Boolean,
        progressDialog: CustomProgressDialog,
        dimension: String,
        srid: Int,
        importType: ImportDXFType,
        modelProject: ModelProject?,
        prefixMode: PrefixMode
    ) {
        // When the file is not found, dots in the path are replaced by underscores, keeping the ".dxf" extension
        val path = if (!File(mUri.path ?: "").exists()) {
            // Example: the path /data/site.v2.dxf splits into /data/site, v2 and dxf; each of the
            // first two pieces is followed by an underscore, then the dxf piece drops the trailing
            // underscore and adds .dxf, giving /data/site_v2.dxf. The match is case-sensitive, so
            // a path with no piece equal to dxf keeps its final underscore.
            val parts = mutableListOf<String>()
            mUri.path?.split('.')?.forEach {
                if (it != "dxf") {
                    parts.add(it)
                    parts.add("_")
                } else {
                    parts.removeAt(parts.lastIndex)
                    parts.add(".dxf")
                }
            }
            parts.joinToString("")
        } else mUri.path
        // Inside the database block, ImportDXF loads the file, with each single quote in the path
        // doubled so the path stays one SQL string literal: O'Neil.dxf is sent as 'O''Neil.dxf'.
        // The dimension text chosen in the dialog, 3D or 2D, is passed to ImportDXF and,
        // lowercased, also picks the table suffix read below.
        Spatialite.useSpatialite({ db ->
            try {
                // Local coordinates are imported as WGS84 and converted through the localization afterwards
                db.query(
                    "SELECT ImportDXF('" +
                            path?.replace("'", "''") + "', " + (if (srid == UTMZone.LOCAL.wkid) UTMZone.WGS84.wkid else srid) +
                            ", 0, '$dimension', 'MIXED', 'NONE', NULL, NULL)"
                ).use {
                    // A first row with a non-zero value means success, and execution continues
                    // past the empty branch; no row or a zero result throws.
                    if (it.moveToNext() && it.getInt(0) != 0) {
                    } else {
                        throw RuntimeException("Could not import DXF file")
                    }
                }
            } catch (e: Exception) {
                // The RuntimeException thrown above for a zero or missing result lands here too.
                // Every import failure is rethrown to the caller, whose message is reported as
                // the one error.
                throw RuntimeException("Could not import DXF file")
            }
            // Lists every table in the database so each kind of geometry is read only if a table
            // for it exists; a file without lines, for example, has no line_layer table and that
            // step is skipped.
            val tables = mutableListOf<String>()
            db.query("SELECT name FROM sqlite_master WHERE type='table'").use {
                while (it.moveToNext()) {
                    tables.add(it.getString(0))
                }
            }
            // Counts items per value of the layer column and is shared by the point, line, area
            // and insert steps, so numbering within a layer continues across kinds: two points on
            // layer 0 become P1 and P2, and the next line on layer 0 gets L3.
            val layersIdMap = hashMapOf<String, Int>()
            // Sent once, after ImportDXF has succeeded and before any item; the listener turns it
            // into onLayerCreated.
            progressDialog.update(null, false)
            // Running total of rows from the point, line and area tables, used to raise the
            // progress maximum as each table is opened.
            var count = 0
            // Example names for prefix abc, file column site, layer 0 and counter 3: FILE_NAME
            // gives site-L0-P3, PREFIX gives ABC-L0-P3 and PREFIX_AND_FILE_NAME gives
            // ABC-site-L0-P3.
            val pr = prefix.uppercase()
            val dim = dimension.lowercase()
            // Heights are assigned only for 3D; in 2D the height of each ModelPoint is left unset
            // here.
            val d = dim == "3d"
            when {
                // The local branch imports only the point table, whatever item type was chosen.
                // Without a project or a localization result nothing is imported, yet the run
                // still reaches the finish update below and ends without an error.
                srid == UTMZone.LOCAL.wkid -> {
                    modelProject?.let {
                        if (it.localizationResult == null) {
                            context.toastShort(
                                R.string.please_first_init_localization,
                                Toasty.Type.WARNING
                            )
                        } else {
                            if (tables.contains("point_layer_$dim")) {
                                // Coordinates are read untransformed, because they are the raw
                                // local values stored under the WGS84 id.
                                db.query(
                                    "SELECT X(geometry),Y(geometry),Z(geometry),layer,filename from point_layer_$dim",
                                ).use { cur ->
                                    progressDialog.setMax(cur.count)
                                    while (cur.moveToNext()) {
                                        val modelPoint =
                                            ModelPoint(net.ralnetra.raysurvey.manager.measuring.PointClass.IMPORT)
                                        cur.getString(3)
                                            .let { layerId ->
                                                layersIdMap[layerId] =
                                                    (layersIdMap[layerId]
                                                        ?: 0) + 1
                                                modelPoint.name = when (prefixMode) {
                                                    PrefixMode.FILE_NAME -> {
                                                        "${cur.getString(4)}-L${layerId}-P${layersIdMap[layerId]}"
                                                    }
                                                    PrefixMode.PREFIX -> {
                                                        "${pr}-L${layerId}-P${layersIdMap[layerId]}"
                                                    }
                                                    else -> {
                                                        "${pr}-${cur.getString(4)}-L${layerId}-P${layersIdMap[layerId]}"
                                                    }
                                                }
                                            }
                                        // Each local X and Y goes through the project's
                                        // localization to a UTM easting and northing. These are
                                        // then projected from the project's spatial reference to
                                        // WGS84, and the result's x is stored as longitude and y
                                        // as latitude.
                                        val utm =
                                            LocalizationUtil.getUTMFromLocalPosition(
                                                cur.getDouble(0),
                                                cur.getDouble(1),
                                                it.localizationResult!!
                                            )
                                        val latLon = MapUtils().project(
                                            utm.first, utm.second,
                                            it.spatialReference, UTMZone.WGS84.wkid
                                        )
                                        modelPoint.lon = latLon.x
                                        modelPoint.lat = latLon.y
                                        if (d) {
                                            // The local Z is converted to a UTM height using the
                                            // same project model.
                                            modelPoint.height =
                                                LocalizationUtil.getUTMHeightFromLocalHeight(
                                                    cur.getDouble(2),
                                                    it
                                                )
                                        }
                                        // Each point is sent on its own; the true flag is passed
                                        // for every imported item, and false for the null, error
                                        // and finish updates.
                                        progressDialog.update(modelPoint, true)
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Point geometries are transformed to SRID 4326, WGS84 longitude and latitude,
                    // inside the query, so X is the longitude and Y the latitude.
                    if (importType == ImportDXFType.POINT || importType == ImportDXFType.ALL) {
                        if (tables.contains("point_layer_$dim")) {
                            db.query(
                                "SELECT X(Transform(geometry,4326)),Y(Transform(geometry,4326)),Z(Transform(geometry,4326)),layer," +
                                        "filename from point_layer_$dim"
                            ).use { cur ->
                                count += cur.count
                                // The maximum grows by this table's rows on top of whatever was
                                // counted before.
                                progressDialog.setMax(count)
                                while (cur.moveToNext()) {
                                    val modelPoint =
                                        ModelPoint(net.ralnetra.raysurvey.manager.measuring.PointClass.IMPORT)
                                    modelPoint.lon = cur.getDouble(0)
                                    modelPoint.lat = cur.getDouble(1)
                                    if (d) modelPoint.height = cur.getDouble(2)
                                    cur.getString(3).let { layerId ->
                                        layersIdMap[layerId] = (layersIdMap[layerId]
                                            ?: 0) + 1

                                        modelPoint.name = when (prefixMode) {
                                            PrefixMode.FILE_NAME -> {
                                                "${cur.getString(4)}-L${layerId}-P${layersIdMap[layerId]}"
                                            }
                                            PrefixMode.PREFIX -> {
                                                "${pr}-L${layerId}-P${layersIdMap[layerId]}"
                                            }
                                            else -> {
                                                "${pr}-${cur.getString(4)}-L${layerId}-P${layersIdMap[layerId]}"
                                            }
                                        }
                                    }
                                    progressDialog.update(modelPoint, true)
                                }
                            }
                        }
                    }
                    // Lines are collected into one list and sent as a single ImportMultiPointDXF
                    // after the whole table is read, together with the dialog's import-points
                    // choice.
                    if (importType == ImportDXFType.LINE || importType == ImportDXFType.ALL) {
                        if (tables.contains("line_layer_$dim")) {
                            val list = mutableListOf<ModelMultipoint>()
                            db.query(
                                "SELECT feature_id ,NumPoints(geometry) ,layer ,filename from line_layer_$dim"
                            ).use { cur ->
                                count += cur.count
                                progressDialog.setMax(count)
                                while (cur.moveToNext()) {
                                    val featureId =
                                        cur.getInt(0)
                                    // NumPoints gives the vertex count used as the 1-based upper
                                    // bound for PointN below; a count of 0 leaves the loop empty
                                    // and the model without points.
                                    val pointCount =
                                        cur.getInt(1)
                                    val model = ModelMultipoint()
                                    // Type 0 marks a line here, and type 1 marks an area in the
                                    // polygon step.
                                    model.type = 0
                                    val name = cur.getString(2).let { layerId ->
                                        layersIdMap[layerId] = (layersIdMap[layerId] ?: 0) + 1
                                        // Line names use L before the counter instead of P, e.g.
                                        // site-L0-L4.
                                        val name = when (prefixMode) {
                                            PrefixMode.FILE_NAME -> {
                                                "${cur.getString(3)}-L${layerId}-L${layersIdMap[layerId]}"
                                            }
                                            PrefixMode.PREFIX -> {
                                                "${pr}-L${layerId}-L${layersIdMap[layerId]}"
                                            }
                                            else -> {
                                                "${pr}-${cur.getString(3)}-L${layerId}-L${layersIdMap[layerId]}"
                                            }
                                        }
                                        model.name = name
                                        name
                                    }
                                    val points = arrayListOf<ModelPoint>()
                                    // One query per vertex, each selecting the i-th point of this
                                    // feature's geometry in WGS84; a vertex with no row is
                                    // skipped, so the list can be shorter than pointCount.
                                    for (i in 1..pointCount) {
                                        db.query(
                                            "SELECT X(PointN( Transform(geometry,4326) , " + i + ")),Y(PointN( Transform(geometry,4326) , " + i + ")),Z(PointN( Transform(geometry,4326) , " + i + ")) from line_layer_$dim where feature_id = $featureId"
                                        ).use { me ->
                                            if (me.moveToFirst()) {
                                                val modelPoint = ModelPoint(
                                                    net.ralnetra.raysurvey.manager.measuring.PointClass.IMPORT
                                                )
                                                modelPoint.lon = me.getDouble(0)
                                                modelPoint.lat = me.getDouble(1)
                                                if (d) modelPoint.height = me.getDouble(2)
                                                // Each vertex gets today's date and a name built
                                                // from its parent, e.g. site-L0-L4-P1 for the first
                                                // vertex.
                                                modelPoint.date = StringFormatUtils.getCurrentDateUS()
                                                modelPoint.name = "$name-P$i"
                                                points.add(modelPoint)
                                            }
                                        }
                                    }
                                    model.points = points
                                    list.add(model)
                                }
                            }
                            progressDialog.update(
                                ImportMultiPointDXF(
                                    list,
                                    importLineAndAreaPoints
                                ),
                                true
                            )
                        }
                    }
                    // Areas are read from the exterior ring only, so holes are not imported; as in
                    // the line step, the whole table goes out as one ImportMultiPointDXF.
                    if (importType == ImportDXFType.AREA || importType == ImportDXFType.ALL) {
                        if (tables.contains("polyg_layer_$dim")) {
                            val list = mutableListOf<ModelMultipoint>()
                            db.query(
                                "SELECT feature_id ,NumPoints(ExteriorRing(geometry)) ,layer ,filename from polyg_layer_$dim"
                            ).use { cur ->
                                count += cur.count
                                progressDialog.setMax(count)
                                while (cur.moveToNext()) {
                                    val featureId = cur.getInt(0)
                                    val pointCount =
                                        cur.getInt(1)
                                    val model = ModelMultipoint()
                                    model.type = 1
                                    val name = cur.getString(2).let { layerId ->
                                        layersIdMap[layerId] = (layersIdMap[layerId] ?: 0) + 1

                                        // Area names use A before the counter, e.g. ABC-L2-A1, and
                                        // their vertices append -P and the vertex index.
                                        val name = when (prefixMode) {
                                            PrefixMode.FILE_NAME -> {
                                                "${cur.getString(3)}-L${layerId}-A${layersIdMap[layerId]}"
                                            }
                                            PrefixMode.PREFIX -> {
                                                "${pr}-L${layerId}-A${layersIdMap[layerId]}"
                                            }
                                            else -> {
                                                "${pr}-${cur.getString(3)}-L${layerId}-A${layersIdMap[layerId]}"
                                            }
                                        }
                                        model.name = name
                                        name
                                    }

                                    val points = arrayListOf<ModelPoint>()
                                    // Vertices come from the exterior ring in order; the ring is
                                    // closed, so its last vertex repeats the first.
                                    for (i in 1..pointCount) {
                                        db.query(
                                            "SELECT X(PointN(ExteriorRing(Transform(geometry,4326)) , $i)),Y(PointN(ExteriorRing(Transform(geometry,4326)) , $i)),Z(PointN(ExteriorRing(Transform(geometry,4326)) , $i)) from polyg_layer_$dim where feature_id = $featureId"
                                        ).use { me ->
                                            if (me.moveToFirst()) {
                                                val modelPoint = ModelPoint(
                                                    net.ralnetra.raysurvey.manager.measuring.PointClass.IMPORT
                                                )
                                                modelPoint.lon = me.getDouble(0)
                                                modelPoint.lat = me.getDouble(1)
                                                if (d) modelPoint.height = me.getDouble(2)
                                                modelPoint.date = StringFormatUtils.getCurrentDateUS()
                                                modelPoint.name = "$name-P$i"
                                                points.add(modelPoint)
                                            }
                                        }
                                    }
                                    model.points = points
                                    list.add(model)
                                }
                            }
                            progressDialog.update(
                                ImportMultiPointDXF(
                                    list,
                                    importLineAndAreaPoints
                                ),
                                true
                            )
                        }
                    }
                    // Rows from the insline table are imported only when ALL is chosen. Each point
                    // is built from its x, y and z columns in the chosen srid, transformed to
                    // WGS84, then named and sent like an ordinary point.
                    if (importType == ImportDXFType.ALL) {
                        if (tables.contains("insline_layer_$dim")) {
                            db.query(
                                "select X(Transform(MakePointZ(x, y ,z,$srid),4326)),Y(Transform(MakePointZ(x, y ,z,$srid),4326))," +
                                        "Z(Transform(MakePointZ(x, y ,z,$srid),4326)),layer,filename from insline_layer_$dim"
                            ).use { cur ->
                                val allCount = count + cur.count
                                progressDialog.setMax(allCount)
                                progressDialog.setMax(cur.count)
                                while (cur.moveToNext()) {
                                    val modelPoint =
                                        ModelPoint(net.ralnetra.raysurvey.manager.measuring.PointClass.IMPORT)
                                    modelPoint.lon = cur.getDouble(0)
                                    modelPoint.lat = cur.getDouble(1)
                                    if (d) modelPoint.height = cur.getDouble(2)
                                    val name = cur.getString(3).let { layerId ->
                                        layersIdMap[layerId] = (layersIdMap[layerId]
                                            ?: 0) + 1

                                        val name = when (prefixMode) {
                                            PrefixMode.FILE_NAME -> {
                                                "${cur.getString(4)}-L${layerId}-P${layersIdMap[layerId]}"
                                            }
                                            PrefixMode.PREFIX -> {
                                                "${pr}-L${layerId}-P${layersIdMap[layerId]}"
                                            }
                                            else -> {
                                                "${pr}-${cur.getString(4)}-L${layerId}-P${layersIdMap[layerId]}"
                                            }
                                        }
                                        name
                                    }
                                    modelPoint.name = name
                                    progressDialog.update(modelPoint, true)
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no exception escaped, including the local case with nothing
            // imported; the listener maps it to onTerminate(false).
            progressDialog.update("finish", false)
        })
    }

    /**
     * Wraps a line or area list with the import-points flag, so both travel in the progress
     * dialog's single update object and the listener can tell it apart with an is check.
     */
    data class ImportMultiPointDXF(
        val model: List<ModelMultipoint>,
        val importPoints: Boolean
    )
}
