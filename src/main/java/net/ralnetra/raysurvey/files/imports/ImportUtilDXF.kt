/*
 * Imports a DXF file into the current project as imported points, lines and areas. On construction
 * the class shows a settings dialog for coordinate system, item type, dimension and naming
 * prefixes. Confirming the dialog starts a progress dialog whose run block loads the file into a
 * SpatiaLite database and reads the point, line, polygon and insert tables back as model objects.
 * Each object is passed to the progress dialog's update, and the update listener routes it to one
 * of the constructor callbacks. A null update marks the start of reading, "finish" marks success,
 * and any other string is shown as an error before onTerminate(true).
 */
package net.ralnetra.raysurvey.files.imports

import android.content.Context
import android.net.Uri
import android.view.View
import java.io.File
import java.util.Locale
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.spatialite.Spatialite
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastShort
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView

/**
 * The dialog opens as soon as an instance is created, so constructing this class is what starts
 * the import flow. The callbacks are invoked only from the progress listener set in importDXF:
 * points one at a time, lines and areas as one list per table, and onTerminate once at the end.
 */
class ImportUtilDXF(
    private val mUri: Uri,
    private val context: Context,
    private val storageManager: StorageManager,
    val onLayerCreated: (model: String, size: Int) -> Unit,
    val onPointCreated: (point: ModelPoint) -> Unit,
    val onMultiPointCreated: (model: List<ModelMultipoint>, importPoints: Boolean) -> Unit,
    val onTerminate: (hasError: Boolean) -> Unit
) {
    /**
     * Bundles a table's lines or areas with the user's point-import flag, because the progress
     * dialog's update passes only a single object to its listener.
     */
    data class ImportMultiPointDXF(val model: List<ModelMultipoint>, val importPoints: Boolean)

    /**
     * Selects what goes before the user's item prefix in generated names: nothing, the DXF file
     * name, the layer name, or file name then layer name, each joined with "-".
     */
    enum class PrefixMode {
        NONE, FILE_NAME, LAYER_NAME, BOTH_ITEM
    }

    /**
     * Builds the settings dialog in a fixed item order. The OK button validates the entries,
     * converts the spinner selections to import parameters and hands them to importDXF.
     */
    init {
        val dialog =
            CustomDialog(
                context,
                R.string.dxf_import_setting,
                R.style.ResponsiveDialogTheme,
                dialogMode = CustomDialog.DialogMode.NORMAL,
                onHelpRequest = { context.startHelpActivity("help-import-dxf") }
            )
        // The project's current spatial reference id is used only to preselect the matching
        // coordinate system in the spinner below.
        val spatialReference = storageManager.project.spatialReference
        val checkBoxPoint = ItemCheckBox(
            context.getString(R.string.dxf_import_points), context.getString(
                R.string.dxf_line_and_area
            )
        )
        // The spinner shows ImportDXFType names in declaration order, so the selected index maps
        // straight back through values() when the button is pressed.
        val sImportDXF = ImportDXFType.values().map { it.name }.toTypedArray()
        val typeSpinner = ItemSpinner(context.getString(R.string.dxf_import_items), sImportDXF)
        // The chosen string is used for the ImportDXF call and, lowercased, as the suffix of the
        // table names read later, for example "point_layer_3d".
        val dimensionValues = arrayOf<String>("3D", "2D")
        val spinner = ItemSpinner(context.getString(R.string.dimension), dimensionValues)
        // Only zones whose zone value is at least -1 are offered. This one filtered list supplies
        // both the displayed titles and the preselected index, so spinner positions line up with
        // sRsrid.
        val coordinateSystemList = UTMZone.values().filter { it.zone >= -1 }
        val sRsrid = coordinateSystemList.map { it.title }.toTypedArray()
        val rcSpinner = ItemSpinner(
            context.getString(R.string.coordinate_system),
            sRsrid,
            coordinateSystemList.indexOfFirst { it.wkid == spatialReference })
        val namingConfigTitle = ItemTextView(context.getString(R.string.naming_config))
        val prefsNameEdit = ItemEditText(context.getString(R.string.point_name_dxf), "P")
        val prefsLineEdit = ItemEditText(context.getString(R.string.line_name), "L")
        val prefsAreaEdit = ItemEditText(context.getString(R.string.area_name), "A")
        val prefsFileName = ItemCheckBox(context.getString(R.string.file_name))
        val prefsLayerName = ItemCheckBox(context.getString(R.string.layer_name))
        // The index returned by addItem is kept so the button handler can fetch the coordinate
        // spinner back out of the dialog and read its selected title.
        val spinnerIdx = dialog.addItem(rcSpinner)
        dialog.addItem(typeSpinner)
        dialog.addItem(spinner)
        dialog.addItem(namingConfigTitle)
        dialog.addItem(prefsNameEdit)
        dialog.addItem(prefsLineEdit)
        dialog.addItem(prefsAreaEdit)
        dialog.addItem(prefsFileName)
        dialog.addItem(prefsLayerName)
        dialog.addItem(checkBoxPoint)
        // All three item prefixes must be non-empty before the import starts. Otherwise an error
        // toast is shown and the dialog stays open.
        val button = ItemButtons(
            context.getString(R.string.ok)
        ) { v: View? ->
            if (prefsNameEdit.text.isEmpty() || prefsLineEdit.text.isEmpty() || prefsAreaEdit.text.isEmpty()) {
                toastShort(
                    context,
                    R.string.please_fill_all_fields,
                    Toasty.Type.ERROR
                )
            } else {
                val project = storageManager.project.projectModel
                // selectedSrid is the displayed title of the chosen coordinate system and becomes
                // an empty string if the item cannot be read. recordSrid is the id that
                // UTMZone.findIdByTitle returns for the same title.
                val selectedSrid =
                    (dialog.getItem(spinnerIdx) as ItemSpinner?)?.selectedValue ?: ""
                val recordSrid = UTMZone.findIdByTitle(
                    sRsrid[rcSpinner.selectedIndex]
                )
                // Importing into the local system needs a localization result to convert
                // coordinates. A missing project also yields null here, so the dialog stays open
                // with an error.
                if (selectedSrid == "LOCAL" && project?.localizationResult == null) {
                    toastShort(
                        context,
                        R.string.please_first_init_localization,
                        Toasty.Type.ERROR
                    )
                    return@ItemButtons
                }

                val type =
                    ImportDXFType.values()[typeSpinner.selectedIndex]
                val imPoint = checkBoxPoint.isChecked

                val fileName = prefsFileName.isChecked
                val layerName = prefsLayerName.isChecked
                // Maps the two checkboxes onto a PrefixMode. For example, if only the layer box is
                // ticked, LAYER_NAME is chosen and a point becomes "Walls-P1".
                val prefixMode = when {
                    !fileName && !layerName -> PrefixMode.NONE
                    fileName && !layerName -> PrefixMode.FILE_NAME
                    !fileName && layerName -> PrefixMode.LAYER_NAME
                    fileName && layerName -> PrefixMode.BOTH_ITEM
                    else -> PrefixMode.NONE
                }

                // The dimension is passed as the displayed string "3D" or "2D", and each prefix is
                // trimmed before it is used in names.
                importDXF(
                    imPoint, dimensionValues[spinner.selectedIndex],
                    recordSrid,
                    type,
                    storageManager.project.projectModel,
                    prefixMode,
                    prefsNameEdit.text.toString().trim(),
                    prefsLineEdit.text.toString().trim(),
                    prefsAreaEdit.text.toString().trim()
                )
                // The settings dialog closes right after the import has been handed to the
                // progress dialog. Results then arrive only through the constructor callbacks.
                dialog.dismiss()
            }
        }
        dialog.addItem(button)
        dialog.show()
    }

    /**
     * Wraps doImportDXF in a progress dialog. Its run block does the work, and its update listener
     * turns each reported object into a callback.
     */
    private fun importDXF(
        importLineAndAreaPoints: Boolean,
        pDimension: String,
        sreferenceId: Int,
        pImportDXFType: ImportDXFType,
        pProject: ModelProject?,
        prefixMode: PrefixMode,
        pointPrefsName: String,
        linePrefsName: String,
        areaPrefsName: String,
    ) {

        val progressDialog = CustomProgressDialog(context)
        // The maximum starts at zero and grows in doImportDXF as each table's row count becomes
        // known.
        progressDialog.setMax(0)
        progressDialog.setTitle(context.getString(R.string.load_data_from_file))
        // Any throwable from the import, including the RuntimeException raised when ImportDXF
        // fails, is reported as a message string with false. The listener treats that string as an
        // error.
        progressDialog.setRun {
            try {
                doImportDXF(
                    importLineAndAreaPoints,
                    progressDialog,
                    pDimension,
                    sreferenceId,
                    pImportDXFType,
                    pProject,
                    prefixMode,
                    pointPrefsName,
                    linePrefsName,
                    areaPrefsName,
                )
            } catch (e: Throwable) {
                progressDialog.update(e.message ?: e.toString(), false)
            }
        }
        // Dispatches on the type or value of each update, in the order the checks appear. Strings
        // other than "finish" fall through to the error branch.
        progressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
            override fun onUpdate(passObject: Any?) {
                // doImportDXF sends null once the database tables have been listed, just before
                // any items are read. It is surfaced as onLayerCreated with an empty name and zero
                // size.
                if (passObject == null) {
                    onLayerCreated("", 0)
                    return
                }
                if (passObject is ModelPoint) {
                    onPointCreated(passObject)
                } else if (passObject is ImportMultiPointDXF) {
                    onMultiPointCreated(passObject.model, passObject.importPoints)
                } else if (passObject == "finish") {
                    onTerminate(false)
                } else {
                    // Error messages from the run block reach this branch. The text is shown as an
                    // error toast and the caller is told the import failed.
                    showToast(context, "" + passObject, Toasty.Type.ERROR)
                    onTerminate(true)
                }
            }
        })
        progressDialog.start()
    }

    /**
     * Loads the DXF through SpatiaLite's ImportDXF, lists the resulting tables, then reads the
     * point, line, polygon and insert tables that match the chosen type and dimension. Each object
     * is reported through progressDialog.update. The outer branch decides whether stored geometry
     * is transformed straight to SRID 4326 or is converted through the project's localization.
     */
    private fun doImportDXF(
        importLineAndAreaPoints: Boolean,
        progressDialog: CustomProgressDialog,
        pDimension: String,
        sreferenceId: Int,
        pImportDXFType: ImportDXFType,
        pProject: ModelProject?,
        prefixMode: PrefixMode,
        pointPrefsName: String,
        linePrefsName: String,
        areaPrefsName: String,
    ) {
        // If the path is not found, every dot except the one before "dxf" is replaced by an underscore
        val filePath = if (!File(mUri.path ?: "").exists()) {
            // Example: a missing "/a/b.c.dxf" splits into "/a/b", "c" and "dxf". This builds
            // "/a/b_c_", drops the trailing "_" and appends ".dxf", giving "/a/b_c.dxf". A path
            // with no "dxf" segment keeps a trailing "_".
            mUri.path?.split('.')
                ?.let { paths ->
                    mutableListOf<String>()
                        .also { modifiedPaths ->
                            paths.forEach { p ->
                                if (p != "dxf") {
                                    modifiedPaths.add(p)
                                    modifiedPaths.add("_")
                                } else {
                                    modifiedPaths.removeAt(modifiedPaths.lastIndex)
                                    modifiedPaths.add(".dxf")
                                }
                            }
                        }
                        .joinToString("")
                } ?: ""
        } else {
            mUri.path.toString()
        }
        // The database handle from use is closed when this block ends, including when an exception
        // leaves it.
        Spatialite(true).use { db ->
            try {
                // For the local system, geometry is imported as WGS84, and the local conversion
                // happens later through the project's localization result.
                val importSrid =
                    if (sreferenceId == UTMZone.LOCAL.wkid) UTMZone.WGS84.wkid else sreferenceId
                // Single quotes in the path are doubled so that it stays one SQL string literal.
                // The remaining arguments give the target SRID, the dimension string and the
                // import mode.
                db.query("SELECT ImportDXF('${filePath.replace("'", "''")}', $importSrid, 0, '$pDimension', 'MIXED', 'NONE', NULL, NULL)")
                    .use { cpointLayer ->

                        // Moves to first result
                        if (cpointLayer.moveToNext()) {
                            // ImportDXF returns a single integer, and zero signals failure. An
                            // empty result set is treated as failure too.
                            if (cpointLayer.getInt(0) == 0) {
                                throw RuntimeException("Could not import DXF file")
                            }
                        } else {
                            throw RuntimeException("Could not import DXF file")
                        }
                        cpointLayer.close()
                    }
            } catch (e: Exception) {
                // The rethrown exception reaches the catch in importDXF, whose message is
                // reported to the listener as an error.
                throw RuntimeException("Could not import DXF file")
            }

            // The table names are collected once, and every later block checks this list before
            // querying, so a geometry kind missing from the file is skipped rather than queried.
            val selectTables = "SELECT name FROM sqlite_master WHERE type='table'"
            val tableNames = mutableListOf<String>()
            db.query(selectTables)
                .use { ctables ->
                    while (ctables.moveToNext()) {
                        val tableName = ctables.getString(0)
                        tableNames.add(tableName)
                    }
                }
            // Counters are keyed by layer name only and shared by points, lines, areas and insert
            // points in one run. Example: with prefix NONE, layer "A" with two points then one
            // line gives P1, P2 and L3.
            val nameCount = mutableMapOf<String, Int>()
            // Null tells the listener that reading of items is about to begin.
            progressDialog.update(null, false)

            // With "2D" selected, heights are never assigned, whatever the Z columns hold.
            val is3D = pDimension.lowercase(Locale.ENGLISH).equals("3d")

            // Any system other than LOCAL reads geometry transformed by SpatiaLite to SRID 4326,
            // and its X and Y are stored as lon and lat.
            if (sreferenceId != UTMZone.LOCAL.wkid) {

                // size accumulates row counts across the tables, so the progress maximum grows
                // after each query. For example, 10 points then 4 lines give 10 and then 14.
                var size = 0
                if (pImportDXFType == ImportDXFType.POINT || pImportDXFType == ImportDXFType.ALL) {

                    if (tableNames.contains("point_layer_${pDimension.lowercase(Locale.ENGLISH)}")) {
                        // Columns in order are X, Y and Z in SRID 4326, then layer and filename.
                        // The name logic below reads the file name from index 4.
                        db.query("SELECT X(Transform(geometry,4326)),Y(Transform(geometry,4326)),Z(Transform(geometry,4326)),layer,filename from point_layer_${pDimension.lowercase(Locale.ENGLISH)}")
                            .use { cpointLayer ->

                                size += cpointLayer.count
                                progressDialog.setMax(size)

                                while (cpointLayer.moveToNext()) {
                                    val pModelPoint = ModelPoint(PointClass.IMPORT)
                                    pModelPoint.lon = cpointLayer.getDouble(0)
                                    pModelPoint.lat = cpointLayer.getDouble(1)
                                    if (is3D) pModelPoint.height = cpointLayer.getDouble(2)
                                    val layerName = cpointLayer.getString(3)
                                    // The counter is bumped before the name is built, so numbering
                                    // within a layer starts at 1.
                                    nameCount[layerName] = (nameCount[layerName] ?: 0) + 1

                                    // Example: file "site", layer "Walls", prefix "P", third item
                                    // in that layer. The modes give "P3", "site-P3", "Walls-P3"
                                    // and "site-Walls-P3".
                                    when (prefixMode) {
                                        PrefixMode.NONE -> pModelPoint.name =
                                            "$pointPrefsName${nameCount[layerName]}"

                                        PrefixMode.FILE_NAME -> pModelPoint.name =
                                            "${cpointLayer.getString(4)}-${pointPrefsName}${nameCount[layerName]}"

                                        PrefixMode.LAYER_NAME -> pModelPoint.name =
                                            "${layerName}-${pointPrefsName}${nameCount[layerName]}"

                                        PrefixMode.BOTH_ITEM -> pModelPoint.name =
                                            "${cpointLayer.getString(4)}-${layerName}-${pointPrefsName}${nameCount[layerName]}"

                                        else -> {}
                                    }
                                    // Each point is reported as soon as it is built, with true,
                                    // while status signals use false.
                                    progressDialog.update(pModelPoint, true)
                                }
                            }
                    }
                }

                // Lines from one table are gathered into a list and reported together after the
                // cursor is exhausted, not one by one.
                if (pImportDXFType == ImportDXFType.LINE || pImportDXFType == ImportDXFType.ALL) {

                    if (tableNames.contains("line_layer_${pDimension.lowercase(Locale.ENGLISH)}")) {
                        val tempLineLayerList = mutableListOf<ModelMultipoint>()
                        // Only the feature id, vertex count, layer and filename are read here. The
                        // vertex coordinates are fetched by one query per vertex further down.
                        db.query("SELECT feature_id ,NumPoints(geometry) ,layer ,filename from line_layer_${pDimension.lowercase(Locale.ENGLISH)}")
                            .use { cpointLayer ->
                                size += cpointLayer.count
                                progressDialog.setMax(size)

                                while (cpointLayer.moveToNext()) {
                                    val featureId = cpointLayer.getInt(0)
                                    val numPointN = cpointLayer.getInt(1)
                                    val modelMultipoint = ModelMultipoint()
                                    // Type 0 marks a line and type 1 an area. These are the only
                                    // two values this method assigns.
                                    modelMultipoint.type = 0
                                    val layerName = cpointLayer.getString(2)
                                    nameCount[layerName] = (nameCount[layerName] ?: 0) + 1

                                    when (prefixMode) {
                                        PrefixMode.NONE -> modelMultipoint.name =
                                            "$linePrefsName${nameCount[layerName]}"

                                        PrefixMode.FILE_NAME -> modelMultipoint.name =
                                            "${cpointLayer.getString(3)}-${linePrefsName}${nameCount[layerName]}"

                                        PrefixMode.LAYER_NAME -> modelMultipoint.name =
                                            "${layerName}-${linePrefsName}${nameCount[layerName]}"

                                        PrefixMode.BOTH_ITEM -> modelMultipoint.name =
                                            "${cpointLayer.getString(3)}-${layerName}-${linePrefsName}${nameCount[layerName]}"

                                        else -> {}
                                    }

                                    val mPoints = arrayListOf<ModelPoint>()
                                    // PointN in SpatiaLite is 1-based, so i runs from 1 to the
                                    // vertex count. A count of zero gives an empty range and an
                                    // empty line.
                                    for (i in 1..numPointN) {
                                        // Each query transforms the geometry and picks vertex i of
                                        // the row with this feature_id. Only the first matching
                                        // row is read.
                                        db.query("SELECT X(PointN( Transform(geometry,4326) , $i)),Y(PointN( Transform(geometry,4326) , $i)),Z(PointN( Transform(geometry,4326) , $i)) from line_layer_${pDimension.lowercase(Locale.ENGLISH)} where feature_id = $featureId")
                                            .use { cLine ->
                                                if (cLine.moveToFirst()) {
                                                    val pModelPoint =
                                                        ModelPoint(PointClass.IMPORT)
                                                    pModelPoint.lon = cLine.getDouble(0)
                                                    pModelPoint.lat = cLine.getDouble(1)
                                                    if (is3D) pModelPoint.height = cLine.getDouble(2)

                                                    pModelPoint.date =
                                                        StringFormatUtils.currentDateUS
                                                    // Vertex names extend the line's name, for example
                                                    // "L3-P1", "L3-P2".
                                                    pModelPoint.name = modelMultipoint.name + "-P" + i
                                                    mPoints.add(pModelPoint)
                                                }
                                            }
                                    }
                                    // Vertices whose query returned no row are skipped, so the
                                    // list can be shorter than numPointN and keep gaps in the "-P"
                                    // numbering.
                                    modelMultipoint.points = mPoints
                                    tempLineLayerList.add(modelMultipoint)
                                }
                            }
                        // The flag travels with the list so that the receiver decides whether the
                        // vertices also become points.
                        progressDialog.update(
                            ImportMultiPointDXF(
                                tempLineLayerList,
                                importLineAndAreaPoints,
                            ),
                            true
                        )
                    }
                }

                // Areas mirror the line path but use only each polygon's exterior ring, so
                // interior rings are not read.
                if (pImportDXFType == ImportDXFType.AREA || pImportDXFType == ImportDXFType.ALL) {
                    if (tableNames.contains("polyg_layer_${pDimension.lowercase(Locale.ENGLISH)}")) {
                        val tempAreaLayerList = mutableListOf<ModelMultipoint>()
                        db.query("SELECT feature_id ,NumPoints(ExteriorRing(geometry)) ,layer ,filename from polyg_layer_${pDimension.lowercase(Locale.ENGLISH)}")
                            .use { cpointLayer ->
                                size += cpointLayer.count
                                progressDialog.setMax(size)

                                while (cpointLayer.moveToNext()) {
                                    val geomId = cpointLayer.getInt(0)
                                    val numPointN = cpointLayer.getInt(1)
                                    val modelMultipoint = ModelMultipoint()
                                    // Type 1 marks the multipoint as an area for the consumers of
                                    // onMultiPointCreated.
                                    modelMultipoint.type = 1

                                    val layerName = cpointLayer.getString(2)
                                    nameCount[layerName] = (nameCount[layerName] ?: 0) + 1

                                    when (prefixMode) {
                                        PrefixMode.NONE -> modelMultipoint.name =
                                            "$areaPrefsName${nameCount[layerName]}"

                                        PrefixMode.FILE_NAME -> modelMultipoint.name =
                                            "${cpointLayer.getString(3)}-${areaPrefsName}${nameCount[layerName]}"

                                        PrefixMode.LAYER_NAME -> modelMultipoint.name =
                                            "${layerName}-${areaPrefsName}${nameCount[layerName]}"

                                        PrefixMode.BOTH_ITEM -> modelMultipoint.name =
                                            "${cpointLayer.getString(3)}-${layerName}-${areaPrefsName}${nameCount[layerName]}"

                                        else -> {}
                                    }

                                    // A ring's closing vertex repeats its first vertex, so the
                                    // last collected point is dropped below. For example, a closed
                                    // square read as five vertices keeps four.
                                    val mPointList = arrayListOf<ModelPoint>()
                                    for (i in 1..numPointN) {
                                        db.query("SELECT X(PointN(ExteriorRing(Transform(geometry,4326)) , $i)),Y(PointN(ExteriorRing(Transform(geometry,4326)) , $i)),Z(PointN(ExteriorRing(Transform(geometry,4326)) , $i)) from polyg_layer_${pDimension.lowercase(Locale.ENGLISH)} where feature_id = $geomId")
                                            .use { cArea ->
                                                if (cArea.moveToFirst()) {
                                                    val pModelPoint =
                                                        ModelPoint(PointClass.IMPORT)
                                                    pModelPoint.lon = cArea.getDouble(0)
                                                    pModelPoint.lat = cArea.getDouble(1)
                                                    if (is3D) pModelPoint.height = cArea.getDouble(2)
                                                    pModelPoint.date =
                                                        StringFormatUtils.currentDateUS
                                                    pModelPoint.name = modelMultipoint.name + "-P" + i
                                                    mPointList.add(pModelPoint)
                                                }
                                            }
                                    }
                                    //remove last point
                                    if (mPointList.isNotEmpty()) mPointList.removeAt(mPointList.size - 1)
                                    modelMultipoint.points = mPointList
                                    tempAreaLayerList.add(modelMultipoint)
                                }
                            }
                        // All areas from the polygon table are reported in one update, after the
                        // whole cursor has been read.
                        progressDialog.update(
                            ImportMultiPointDXF(
                                tempAreaLayerList,
                                importLineAndAreaPoints,
                            ),
                            true
                        )
                    }
                }

                // Insert points are read only when ALL is selected, and only in this non-local
                // branch.
                if (pImportDXFType == ImportDXFType.ALL) {
                    if (tableNames.contains("insline_layer_${pDimension.lowercase(Locale.ENGLISH)}")) {
                        // These rows carry plain x, y and z columns. MakePointZ builds a point in
                        // the chosen SRID, which is then transformed to SRID 4326, once for each
                        // output column.
                        db.query("select X(Transform(MakePointZ(x, y ,z,${sreferenceId}),4326)),Y(Transform(MakePointZ(x, y ,z,${sreferenceId}),4326)),Z(Transform(MakePointZ(x, y ,z,${sreferenceId}),4326)),layer,filename from insline_layer_${pDimension.lowercase(Locale.ENGLISH)}")
                            .use { cpointLayer ->

                                size += cpointLayer.count
                                progressDialog.setMax(size)
                                // Insert points follow the same naming and counters as ordinary
                                // points, using the point prefix.
                                while (cpointLayer.moveToNext()) {
                                    val pModelPoint = ModelPoint(PointClass.IMPORT)
                                    pModelPoint.lon = cpointLayer.getDouble(0)
                                    pModelPoint.lat = cpointLayer.getDouble(1)
                                    if (is3D) pModelPoint.height = cpointLayer.getDouble(2)

                                    val layerName = cpointLayer.getString(3)
                                    nameCount[layerName] = (nameCount[layerName] ?: 0) + 1

                                    when (prefixMode) {
                                        PrefixMode.NONE -> pModelPoint.name =
                                            "$pointPrefsName${nameCount[layerName]}"

                                        PrefixMode.FILE_NAME -> pModelPoint.name =
                                            "${cpointLayer.getString(4)}-${pointPrefsName}${nameCount[layerName]}"

                                        PrefixMode.LAYER_NAME -> pModelPoint.name =
                                            "${layerName}-${pointPrefsName}${nameCount[layerName]}"

                                        PrefixMode.BOTH_ITEM -> pModelPoint.name =
                                            "${cpointLayer.getString(4)}-${layerName}-${pointPrefsName}${nameCount[layerName]}"

                                        else -> {}
                                    }
                                    progressDialog.update(pModelPoint, true)
                                }
                            }
                    }
                }
            } else {
                // In the local system, stored coordinates go through the project's localization
                // and are then projected from the project's spatial reference to WGS84.
                var size = 0
                if (pProject != null) {

                    // Without a localization result only a toast is shown, no items are read, and
                    // the final "finish" is still sent.
                    if (pProject.localizationResult == null) {
                        toastShort(
                            context,
                            R.string.please_first_init_localization,
                            Toasty.Type.ERROR
                        )
                    } else {
                        if (pImportDXFType == ImportDXFType.POINT || pImportDXFType == ImportDXFType.ALL) {

                            if (tableNames.contains("point_layer_${pDimension.lowercase(Locale.ENGLISH)}")) {
                                // Local point coordinates are read untransformed here, because the
                                // conversion happens in code below.
                                db.query("SELECT X(geometry),Y(geometry),Z(geometry),layer,filename from point_layer_${pDimension.lowercase(Locale.ENGLISH)}")
                                    .use { cpointLayer ->

                                        size += cpointLayer.count
                                        progressDialog.setMax(size)

                                        while (cpointLayer.moveToNext()) {
                                            val pModelPoint = ModelPoint(PointClass.IMPORT)

                                            val layerName = cpointLayer.getString(3)
                                            nameCount[layerName] = (nameCount[layerName] ?: 0) + 1

                                            when (prefixMode) {
                                                PrefixMode.NONE -> pModelPoint.name =
                                                    "$pointPrefsName${nameCount[layerName]}"

                                                PrefixMode.FILE_NAME -> pModelPoint.name =
                                                    "${cpointLayer.getString(4)}-${pointPrefsName}${nameCount[layerName]}"

                                                PrefixMode.LAYER_NAME -> pModelPoint.name =
                                                    "${layerName}-${pointPrefsName}${nameCount[layerName]}"

                                                PrefixMode.BOTH_ITEM -> pModelPoint.name =
                                                    "${cpointLayer.getString(4)}-${layerName}-${pointPrefsName}${nameCount[layerName]}"

                                                else -> {}
                                            }

                                            // Converts the stored X and Y with the project's
                                            // localization result into a pair that is then passed
                                            // as x and y to the projection.
                                            val p = LocalizationUtil.getUTMFromLocalPosition(
                                                cpointLayer.getDouble(0),
                                                cpointLayer.getDouble(1),
                                                pProject.localizationResult
                                            )

                                            // Projects that pair from the project's spatial
                                            // reference to the WGS84 id. The result's x becomes
                                            // lon and its y becomes lat.
                                            val point =
                                                MapUtils().project(
                                                    p.first,
                                                    p.second,
                                                    pProject.spatialReference,
                                                    UTMZone.WGS84.wkid
                                                )
                                            pModelPoint.lon = point.x
                                            pModelPoint.lat = point.y

                                            // The Z value is converted with the project's
                                            // localization before it is stored as height.
                                            if (is3D) {
                                                val pHeight = cpointLayer.getDouble(2)
                                                val uTMHeightFromLocalHeight =
                                                    LocalizationUtil.getUTMHeightFromLocalHeight(pHeight, pProject)

                                                pModelPoint.height = uTMHeightFromLocalHeight
                                            }

                                            progressDialog.update(pModelPoint, true)

                                        }
                                    }
                            }
                        }

                        // Same structure as the non-local line block, except each vertex goes
                        // through the localization and projection chain used for points.
                        if (pImportDXFType == ImportDXFType.LINE || pImportDXFType == ImportDXFType.ALL) {
                            if (tableNames.contains("line_layer_${pDimension.lowercase(Locale.ENGLISH)}")) {
                                val tempLineLayerList = mutableListOf<ModelMultipoint>()

                                db.query("SELECT feature_id ,NumPoints(geometry) ,layer ,filename from line_layer_${pDimension.lowercase(Locale.ENGLISH)}")
                                    .use { cpointLayer ->
                                        size += cpointLayer.count
                                        progressDialog.setMax(size)

                                        while (cpointLayer.moveToNext()) {
                                            val featureId = cpointLayer.getInt(0)
                                            val numPointN = cpointLayer.getInt(1)
                                            val modelMultipoint = ModelMultipoint()
                                            modelMultipoint.type = 0

                                            val layerName = cpointLayer.getString(2)
                                            nameCount[layerName] = (nameCount[layerName] ?: 0) + 1

                                            when (prefixMode) {
                                                PrefixMode.NONE -> modelMultipoint.name =
                                                    "$linePrefsName${nameCount[layerName]}"

                                                PrefixMode.FILE_NAME -> modelMultipoint.name =
                                                    "${cpointLayer.getString(3)}-${linePrefsName}${nameCount[layerName]}"

                                                PrefixMode.LAYER_NAME -> modelMultipoint.name =
                                                    "${layerName}-${linePrefsName}${nameCount[layerName]}"

                                                PrefixMode.BOTH_ITEM -> modelMultipoint.name =
                                                    "${cpointLayer.getString(3)}-${layerName}-${linePrefsName}${nameCount[layerName]}"

                                                else -> {}
                                            }

                                            val mPoints = arrayListOf<ModelPoint>()
                                            for (i in 1..numPointN) {
                                                db.query("SELECT X(PointN( Transform(geometry,4326) , $i)),Y(PointN( Transform(geometry,4326) , $i)),Z(PointN( Transform(geometry,4326) , $i)) from line_layer_${pDimension.lowercase(Locale.ENGLISH)} where feature_id = $featureId")
                                                    .use { cLine ->
                                                        if (cLine.moveToFirst()) {

                                                            // Every vertex is converted by the same localization
                                                            // and projection steps as a single point, before its
                                                            // ModelPoint is built.
                                                            val p = LocalizationUtil.getUTMFromLocalPosition(
                                                                cLine.getDouble(0),
                                                                cLine.getDouble(1),
                                                                pProject.localizationResult
                                                            )

                                                            val point =
                                                                MapUtils().project(
                                                                    p.first,
                                                                    p.second,
                                                                    pProject.spatialReference,
                                                                    UTMZone.WGS84.wkid
                                                                )

                                                            val pModelPoint =
                                                                ModelPoint(PointClass.IMPORT)
                                                            pModelPoint.lon = point.x
                                                            pModelPoint.lat = point.y

                                                            pModelPoint.date =
                                                                StringFormatUtils.currentDateUS
                                                            pModelPoint.name = "${modelMultipoint.name}-P$i"

                                                            if (is3D) {
                                                                val pHeight = cLine.getDouble(2)
                                                                val uTMHeightFromLocalHeight =
                                                                    LocalizationUtil.getUTMHeightFromLocalHeight(
                                                                        pHeight,
                                                                        pProject
                                                                    )

                                                                pModelPoint.height =
                                                                    uTMHeightFromLocalHeight
                                                            }
                                                            mPoints.add(pModelPoint)
                                                        }
                                                    }
                                            }
                                            modelMultipoint.points = mPoints
                                            tempLineLayerList.add(modelMultipoint)
                                        }
                                    }
                                progressDialog.update(
                                    ImportMultiPointDXF(
                                        tempLineLayerList,
                                        importLineAndAreaPoints,
                                    ),
                                    true
                                )

                            }
                        }

                        // Same as the local line path but on the polygon table's exterior ring,
                        // with the closing vertex dropped after collection.
                        if (pImportDXFType == ImportDXFType.AREA || pImportDXFType == ImportDXFType.ALL) {
                            if (tableNames.contains("polyg_layer_${pDimension.lowercase(Locale.ENGLISH)}")) {
                                val tempAreaLayerList = mutableListOf<ModelMultipoint>()

                                db.query("SELECT feature_id ,NumPoints(ExteriorRing(geometry)) ,layer ,filename from polyg_layer_${pDimension.lowercase(Locale.ENGLISH)}")
                                    .use { cpointLayer ->
                                        size += cpointLayer.count
                                        progressDialog.setMax(size)

                                        while (cpointLayer.moveToNext()) {
                                            val geomId = cpointLayer.getInt(0)
                                            val numPointN = cpointLayer.getInt(1)
                                            val modelMultipoint = ModelMultipoint()
                                            modelMultipoint.type = 1
                                            val layerName = cpointLayer.getString(2)
                                            nameCount[layerName] = (nameCount[layerName] ?: 0) + 1

                                            when (prefixMode) {
                                                PrefixMode.NONE -> modelMultipoint.name =
                                                    "$areaPrefsName${nameCount[layerName]}"

                                                PrefixMode.FILE_NAME -> modelMultipoint.name =
                                                    "${cpointLayer.getString(3)}-${areaPrefsName}${nameCount[layerName]}"

                                                PrefixMode.LAYER_NAME -> modelMultipoint.name =
                                                    "${layerName}-${areaPrefsName}${nameCount[layerName]}"

                                                PrefixMode.BOTH_ITEM -> modelMultipoint.name =
                                                    "${cpointLayer.getString(3)}-${layerName}-${areaPrefsName}${nameCount[layerName]}"

                                                else -> {}
                                            }

                                            val mPointList = arrayListOf<ModelPoint>()
                                            for (i in 1..numPointN) {
                                                db.query("SELECT X(PointN(ExteriorRing(Transform(geometry,4326)) , $i)),Y(PointN(ExteriorRing(Transform(geometry,4326)) , $i)),Z(PointN(ExteriorRing(Transform(geometry,4326)) , $i)) from polyg_layer_${pDimension.lowercase(Locale.ENGLISH)} where feature_id = $geomId")
                                                    .use { cArea ->
                                                        if (cArea.moveToFirst()) {

                                                            // Each ring vertex goes through the same
                                                            // localization and projection chain as lines and
                                                            // points.
                                                            val p = LocalizationUtil.getUTMFromLocalPosition(
                                                                cArea.getDouble(0),
                                                                cArea.getDouble(1),
                                                                pProject.localizationResult
                                                            )

                                                            val point =
                                                                MapUtils().project(
                                                                    p.first,
                                                                    p.second,
                                                                    pProject.spatialReference,
                                                                    UTMZone.WGS84.wkid
                                                                )

                                                            val pModelPoint =
                                                                ModelPoint(PointClass.IMPORT)
                                                            pModelPoint.lon = point.x
                                                            pModelPoint.lat = point.y

                                                            pModelPoint.date =
                                                                StringFormatUtils.currentDateUS
                                                            pModelPoint.name = "${modelMultipoint.name}-P$i"
                                                            if (is3D) {
                                                                val pHeight = cArea.getDouble(2)
                                                                val uTMHeightFromLocalHeight =
                                                                    LocalizationUtil.getUTMHeightFromLocalHeight(
                                                                        pHeight,
                                                                        pProject
                                                                    )

                                                                pModelPoint.height =
                                                                    uTMHeightFromLocalHeight
                                                            }
                                                            mPointList.add(pModelPoint)
                                                        }
                                                    }
                                            }
                                            //remove last point
                                            if (mPointList.isNotEmpty()) mPointList.removeAt(mPointList.size - 1)
                                            modelMultipoint.points = mPointList
                                            tempAreaLayerList.add(modelMultipoint)
                                        }
                                    }
                                progressDialog.update(
                                    ImportMultiPointDXF(
                                        tempAreaLayerList,
                                        importLineAndAreaPoints,
                                    ), true
                                )

                            }

                        }
                    }
                }
            }
            // Reached after every branch that does not throw, so the listener always receives
            // either "finish" or one error message.
            progressDialog.update(
                "finish", false
            )
        }
    }

    /**
     * Declaration order sets the order in the settings spinner and the meaning of each index, so
     * reordering changes what a stored selection means.
     */
    enum class ImportDXFType {
        ALL, POINT, LINE, AREA
    }
}
