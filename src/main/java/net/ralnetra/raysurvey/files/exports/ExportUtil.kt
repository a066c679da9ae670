/*
 * Builds the export dialogs for a survey project and writes its points, lines and polygons to CSV,
 * TXT, DXF, KML and GEOJSON files in the project folder, or to cadastre text files in the cadastre
 * export folder. Every export follows the same path: a dialog collects the file name, format,
 * template and options, then a method creates a CustomProgressDialog, puts the writing work in
 * setRun, handles the outcome in setOnUpdateListener and calls start last. Data always comes from
 * storageManager.project, and optional coordinate correction goes through Corrections. When a
 * correction result exists, a "-result.txt" summary is written beside the export. Success is
 * reported through onSuccess, and failure shows an error alert.
 */
package net.ralnetra.raysurvey.files.exports

import android.content.Context
import android.text.TextUtils
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.nio.charset.StandardCharsets
import java.util.Locale
import net.ralnetra.convertor.dxf.DXFCreator
import net.ralnetra.convertor.geojson.GEOJSONCreator
import net.ralnetra.convertor.kml.KMLCreator
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.fixFileName
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemAutoComplete
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemToggle
import timber.log.Timber

/**
 * onSuccess receives the written path, the format label and either three label/value pairs (x, y,
 * scale) when coordinates were corrected or null otherwise. storageManager.project is the only
 * data source for every export below.
 */
class ExportUtil(
    val mContext: Context,
    private val storageManager: StorageManager,
    private val onSuccess: (path: String, format: String, modifiedCoordinates: ArrayList<Pair<String, Double>>?) -> Unit
) {

    /**
     * Chooses the layer an export covers; it decides the file name suffix, the column editor
     * opened for templates and which DXF, KML or GeoJSON writer is called.
     */
    enum class GeometryType {
        POINT,
        POLYLINE,
        POLYGON
    }

    /**
     * Format labels offered by the layer dialog; exportToFile matches them exactly to pick a
     * writer, and doExport lowercases them into the file extension.
     */
    private val formats = arrayListOf("CSV", "DXF", "KML", "GEOJSON", "TXT")
    /**
     * Shared state: showExportLayerDialog sets it, and doExport, exportToFile and the result
     * listener read it later, so it must be set before an export starts, and opening another layer
     * dialog overwrites it.
     */
    private var selectedFormat: String? = null

    /**
     * Shows the export dialog for one layer with file name, format, optional 3D/2D and header
     * items, a correction checkbox, a template spinner with edit/duplicate/delete buttons, and
     * Export/Cancel. Export validates the name, optionally asks for correction settings through
     * showModifiedSettingDialog and then calls startExport with the filters passed in here.
     */
    fun showExportLayerDialog(geoType: GeometryType, filterByName: String, filterByClass: PointClass?, filterByQuickCode: Boolean, sortBy: Int, selectedItems: List<Long>, fileName: String) {
        val mDialog = CustomDialog(mContext, R.string.export_data, R.style.ResponsiveDialogTheme, dialogMode = CustomDialog.DialogMode.NORMAL, onHelpRequest = { mContext.startHelpActivity("help-export") })

        // Non-point layers leave out the first (CSV) and the last (TXT) format
        val tempFormatList: Array<String> = if (geoType == GeometryType.POINT) formats.toTypedArray() else formats.subList(1, formats.size).toMutableList().let { it.removeAt(it.lastIndex); it.toTypedArray() }

        // Matches the spinner's initial first entry, so exporting without touching the spinner
        // uses CSV for points and DXF for lines and polygons.
        selectedFormat = tempFormatList[0]

        val tempFileName = ItemEditText(mContext.getString(R.string.file_name), fileName.fixFileName())

        // Checking appends "-modified" to the current name and unchecking strips it. Example:
        // "site" becomes "site-modified", then back to "site".
        val modifiedCoordinatesItem = ItemCheckBox(mContext.getString(R.string.modified_coordinates), if (geoType == GeometryType.POINT) mContext.getString(R.string.modified_point_caption) else mContext.getString(R.string.modified_caption), false,
                onCheckedChangeListener = { _, isChecked ->
                    if (isChecked) {
                        tempFileName.setText(tempFileName.text.fixFileName() + "-modified")
                    } else {
                        // replace removes every "-modified" in the name, including one the user
                        // typed.
                        tempFileName.setText(tempFileName.text.fixFileName().replace("-modified", ""))
                    }
                    mDialog.notifyDataSetChanged()
                })

        val dxfFormatItem = ItemSpinner(mContext.getString(R.string.dxf_config), arrayOf("3D", "2D"))
        // The 3D/2D choice only applies to DXF; points start on CSV so it starts disabled, while
        // lines and polygons start on DXF and enable it.
        dxfFormatItem.setEnabled(!(geoType == GeometryType.POINT))
        val formatItem = ItemSpinner(mContext.getString(R.string.select_format), tempFormatList)

        // Defaults to checked; the format handler below enables it only while CSV or TXT is
        // selected.
        val itemHeader = ItemCheckBox(mContext.getString(R.string.includes_header), mContext.getString(R.string.working_on_csv_txt_formats), true)

        // Runs on each format change and recomputes which dependent items are enabled before
        // refreshing the dialog.
        formatItem.onItemSelected = { position, _ ->
            selectedFormat = tempFormatList[position]
            val flag = selectedFormat == "TXT" || selectedFormat == "CSV"
            itemHeader.setEnabled(flag)
            val isDxf = tempFormatList[position] == "CSV" || tempFormatList[position] == "TXT" || (tempFormatList[position] == "DXF")
            dxfFormatItem.setEnabled(!(geoType == GeometryType.POINT && position != 1) && !(geoType != GeometryType.POINT && position != 0))
            modifiedCoordinatesItem.setEnabled(isDxf)
            if (!isDxf) {
                modifiedCoordinatesItem.isChecked = false
                val s = tempFileName.text.fixFileName()
                tempFileName.setText(s.replace("-modified", ""))
            }
            mDialog.notifyDataSetChanged()
        }


        // Point layers list every column template, while lines and polygons list only "Data List".
        // If getAllTemplateNames returns null the spinner is null, and startExport then finds no
        // template and exports nothing.
        val templateNames = if (geoType == GeometryType.POINT) ColumnsUtil.getAllTemplateNames()?.toTypedArray() else ColumnsUtil.getAllTemplateNames()?.filter { it == "Data List" }?.toTypedArray()
        val spinner = templateNames?.let { ItemSpinner(mContext.getString(R.string.select_template), it) }
        // First button opens the column editor matching geoType for the selected template, second
        // duplicates the selected template, third deletes it.
        fun onClickButtons(v: View?) {
            when (v?.id) {
                R.id.item_btn1 -> {
                    val templateName = spinner?.selectedValue
                    templateName?.let { name ->
                        val template = ColumnsUtil.getTemplate(name)

                        template?.let {
                            when (geoType) {
                                GeometryType.POINT -> ColumnsUtil.showEditPointColumnsDialog(mDialog.context, it)
                                GeometryType.POLYLINE -> ColumnsUtil.showEditPolylineColumnsDialog(mDialog.context, it)
                                GeometryType.POLYGON -> ColumnsUtil.showEditPolygonColumnsDialog(mDialog.context, it)
                            }
                        }
                    }
                }
                R.id.item_btn2 -> {
                    // After duplicating, the spinner is reloaded with every template name and
                    // moved to the new title's index; indexOf yields -1 if that title is absent.
                    ColumnsUtil.showDuplicateTemplateDialog(mContext, spinner?.selectedValue) { title ->
                        ColumnsUtil.getAllTemplateNames()?.let { allTemplateNames ->
                            spinner?.strings = allTemplateNames.toTypedArray()
                            spinner?.selectedIndex = allTemplateNames.indexOf(title)
                            mDialog.adapter.notifyDataSetChanged()
                        }
                    }
                }
                R.id.item_btn3 -> {
                    // deleteFlag is false when there is no spinner, no selection or deleteTemplate
                    // does not return true, and each of these cases shows the error toast.
                    val deleteFlag = spinner?.let { spi ->
                        val templateName = spi.selectedValue
                        templateName?.let { name ->
                            ColumnsUtil.deleteTemplate(name) == true
                        }
                    } ?: false
                    // On success the spinner is refilled from storage so the deleted name
                    // disappears; the success toast only shows when the reload returns a list.
                    if (deleteFlag) {
                        val allTemplateNames = ColumnsUtil.getAllTemplateNames()
                        allTemplateNames?.let {
                            spinner?.strings = it.toTypedArray()
                            mDialog.adapter.notifyDataSetChanged()
                            mContext.toastShort(R.string.deleted_success, Toasty.Type.SUCCESS)
                        }
                    } else {
                        mContext.toastShort(R.string.can_not_delete_item, Toasty.Type.ERROR)
                    }
                }
            }
        }

        val btnPointLayer = ItemButtons(mContext.getString(R.string.edit), mContext.getString(R.string.new1), mContext.getString(R.string.delete), ::onClickButtons)

        // Only Export (item_btn1) checks the name; an empty name returns before dismiss, so the
        // dialog stays open. Cancel has no branch and only reaches dismiss.
        fun onClick(v: View?) {

            if (v?.id == R.id.item_btn1 && tempFileName.text.fixFileName().isEmpty()) {
                mContext.toastShort(R.string.please_insert_valid_value, Toasty.Type.ERROR)
                return
            }

            when (v?.id) {

                R.id.item_btn1 -> {
                    // With correction on, the export runs from the settings dialog callback with
                    // the chosen reference point, or null in average mode. This dialog is
                    // dismissed immediately, and startExport later reads the values its items
                    // still hold.
                    if (modifiedCoordinatesItem.isChecked) {
                        showModifiedSettingDialog {
                            startExport(spinner, geoType, filterByName, filterByClass, filterByQuickCode, sortBy, selectedItems, modifiedCoordinatesItem, tempFileName, dxfFormatItem, it, itemHeader.isChecked)
                        }
                    } else {
                        startExport(spinner, geoType, filterByName, filterByClass, filterByQuickCode, sortBy, selectedItems, modifiedCoordinatesItem, tempFileName, dxfFormatItem, null, itemHeader.isChecked)
                    }
                }
            }
            mDialog.dismiss()
        }

        // The two labels map to item_btn1 (Export) and item_btn2 (Cancel) in onClick.
        val btnExport = ItemButtons(mContext.getString(R.string.export1), mContext.getString(R.string.cancel), listener = ::onClick)

        mDialog.addItem(tempFileName as BaseHolder)
        mDialog.addItem(formatItem as BaseHolder)

        // The 3D/2D and header items are shown only for point layers; for other layers startExport
        // still reads dxfFormatItem's current selection for is3d and the header checkbox's
        // default.
        if (geoType == GeometryType.POINT) {
            mDialog.addItem(dxfFormatItem as BaseHolder)
            mDialog.addItem(itemHeader as BaseHolder)
        }

        mDialog.addItem(modifiedCoordinatesItem as BaseHolder)
        mDialog.addItem(spinner as BaseHolder?)
        mDialog.addItem(btnPointLayer as BaseHolder)
        mDialog.addItem(btnExport as BaseHolder)

        mDialog.show()

    }

    /**
     * Looks up the template selected in the spinner and forwards every option to doExport, doing
     * nothing when the spinner, its selection or the template is missing. Spinner index 0 is "3D",
     * so is3d is true there.
     */
    fun startExport(templateSpinner: ItemSpinner?, geoType: GeometryType, filterByName: String, filterByClass: PointClass?, filterByQuickCode: Boolean, sortBy: Int, selectedItems: List<Long>, modifyItem: ItemCheckBox, fileNameItem: ItemEditText, dxfFormatItem: ItemSpinner, modelPoint: ModelPoint? = null, includesHeader: Boolean = true) {
        val templateName = templateSpinner?.selectedValue
        templateName?.let {
            val template = ColumnsUtil.getTemplate(it)
            template?.let {

                doExport(it, geoType, filterByName, filterByClass, filterByQuickCode, sortBy, selectedItems, modifyItem.isChecked, fileNameItem.text.fixFileName(), dxfFormatItem.selectedIndex == 0, modelPoint, includesHeader)

            }
        }
    }

    /**
     * Builds the output path and runs exportToFile in a progress dialog, then turns its result
     * pair into onSuccess or an error alert. outputPath is assigned inside the run block and read
     * by the listener, which relies on the run block having set it first.
     */
    private fun doExport(template: ModelColumnsTemplate, geoType: GeometryType, nameFilter: String, pointClassFilter: PointClass?, quickCodeFilter: Boolean, sortBy: Int, selectedIds: List<Long>, isModify: Boolean, fileName: String, is3d: Boolean, modelPoint: ModelPoint?, includesHeader: Boolean) {

        val projectModel = storageManager.project.projectModel
        // Fallback pair meaning no correction and failure; it is sent when the project has no
        // model, so the listener shows the failure alert.
        val pairModifyResult = Pair<Corrections.ModifiedResult?, Boolean>(null, false)

        var outputPath = ""

        val mProgressDialog = CustomProgressDialog(mContext)
        mProgressDialog.setCancelable(false)
        mProgressDialog.setRun {
            val currentProjectName = storageManager.project.projectName
            val path = FileUtil.getProjectPath(currentProjectName) + fileName

            // Example: project folder P, name "site", POLYLINE and KML give P +
            // "site-polylines.kml"; POINT with CSV gives P + "site-points.csv"; POLYGON adds
            // "-polygon".
            outputPath = path + when (geoType) {
                GeometryType.POINT -> "-points"
                GeometryType.POLYLINE -> "-polylines"
                GeometryType.POLYGON -> "-polygon"
            }

            outputPath += ".${selectedFormat?.lowercase(Locale.ENGLISH)}"

            mProgressDialog.update(if (projectModel != null) exportToFile(projectModel, mProgressDialog, template, geoType, nameFilter, pointClassFilter, quickCodeFilter, sortBy, selectedIds, isModify, outputPath, is3d, modelPoint, includesHeader) else pairModifyResult, false)
        }

        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
            override fun onUpdate(passObject: Any?) {

                // Null updates are skipped; only the final pair from the run block is handled.
                if (passObject == null) {
                    return
                }

                val pair = passObject as Pair<*, *>

                // The flag is read through toString().toBoolean(), so only a value whose text is
                // "true" (case ignored) counts as success.
                if (pair.second.toString().toBoolean()) {

                    val path = outputPath

                    var modifyResultList: ArrayList<Pair<String, Double>>? = null
                    // A correction result exists only when CSV, TXT or DXF ran with correction. It
                    // becomes three rows, x, y and scale, labelled as average or reference point
                    // depending on isAverage.
                    pair.first?.let { modifyResult ->
                        modifyResult as Corrections.ModifiedResult
                        modifyResultList = arrayListOf(
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_x) else mContext.getString(R.string.reference_point_x), modifyResult.avgX),
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_y) else mContext.getString(R.string.reference_point_y), modifyResult.avgY),
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_scale_factor) else mContext.getString(R.string.reference_point_scale), modifyResult.avgScale))
                        // The result file gets a header for every format except CSV and TXT, where
                        // the user's header choice applies. Example: DXF with header unchecked
                        // still gets a header; CSV with it unchecked gets only the values row.
                        writeModifyResult(path, modifyResultList!!, selectedFormat ?: "", modelPoint, !(selectedFormat == "CSV" || selectedFormat == "TXT") || includesHeader)
                    }
                    onSuccess(path, selectedFormat ?: "", modifyResultList)

                } else {
                    AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                }
            }
        })

        mProgressDialog.start()

    }

    /**
     * Writes the selected layer to outputPath and returns the correction result with a success
     * flag. Any existing file is deleted, a UTF-8 writer is opened and passed to the CSV/TXT, KML
     * or GEOJSON writer, while DXF receives the File itself. Only the CSV/TXT and DXF branches can
     * set a correction result, so KML and GEOJSON always return null for it.
     */
    private fun exportToFile(projectModel: ModelProject, mProgressDialog: CustomProgressDialog, modelTemplate: ModelColumnsTemplate, geoType: GeometryType, nameFilter: String, pointClassFilter: PointClass?, quickCodeFilter: Boolean, sortBy: Int, selectedIds: List<Long>, isModify: Boolean, outputPath: String, is3D: Boolean, modelPoint: ModelPoint?, includesHeader: Boolean): Pair<Corrections.ModifiedResult?, Boolean> {

        val outputFile = File(outputPath)
        if (outputFile.exists()) {
            outputFile.delete()
        }

        var dataOutStreamW: OutputStreamWriter? = null
        var modifiedResult: Corrections.ModifiedResult? = null
        var success = true

        try {
            val fout = FileOutputStream(outputFile)
            val os = OutputStreamWriter(fout, StandardCharsets.UTF_8)
            dataOutStreamW = os

            when (selectedFormat) {
                "CSV", "TXT" -> {
                    modifiedResult = CsvUtil.createPointLayerFile(projectModel, os, mProgressDialog, modelTemplate, nameFilter, pointClassFilter, quickCodeFilter, sortBy, selectedIds, isModify, modelPoint, storageManager, includesHeader)
                }

                "DXF" -> {
                    // DxfUtils receives the layer type, the target File and all filters, and
                    // returns the correction result used by the listener.
                    modifiedResult = DxfUtils(geoType, outputFile, mProgressDialog, storageManager).createDxfFile(nameFilter, pointClassFilter, quickCodeFilter, sortBy, selectedIds, is3D, isModify, modelPoint)

                }

                "KML" -> {
                    when (geoType) {

                        GeometryType.POINT -> KmlUtil.createPointLayerFile(projectModel, os, mProgressDialog, modelTemplate, nameFilter, pointClassFilter, quickCodeFilter, sortBy, selectedIds, storageManager)

                        // The integer is 0 for polylines and 1 for polygons, the same codes this
                        // class passes to getMultiPointCount and getAllMultipointsByType.
                        GeometryType.POLYLINE -> KmlUtil.createMultipointLayerFile(projectModel, os, mProgressDialog, modelTemplate, 0, nameFilter, sortBy, selectedIds, storageManager)

                        GeometryType.POLYGON -> KmlUtil.createMultipointLayerFile(projectModel, os, mProgressDialog, modelTemplate, 1, nameFilter, sortBy, selectedIds, storageManager)

                    }
                }

                "GEOJSON" -> {
                    when (geoType) {

                        GeometryType.POINT -> GeoJsonUtil.createPointLayerFile(projectModel, os, mProgressDialog, modelTemplate, nameFilter, pointClassFilter, quickCodeFilter, sortBy, selectedIds, storageManager)

                        GeometryType.POLYLINE -> GeoJsonUtil.createMultipointLayerFile(projectModel, os, mProgressDialog, modelTemplate, 0, nameFilter, sortBy, selectedIds, storageManager)

                        GeometryType.POLYGON -> GeoJsonUtil.createMultipointLayerFile(projectModel, os, mProgressDialog, modelTemplate, 1, nameFilter, sortBy, selectedIds, storageManager)

                    }
                }
            }
            // Flushes before finally closes the writer; close is also attempted after a failure,
            // and an error while closing is only logged.
            fout.flush()
            os.flush()

        } catch (ex: Exception) {
            // Any exception removes the partly written file and sets success to false; a
            // correction result computed before the error still goes back in the pair.
            if (outputFile.exists()) {
                outputFile.delete()
            }

            Timber.e(ex)
            success = false

        } finally {
            try {
                if (dataOutStreamW != null) {
                    dataOutStreamW.close()
                }
            } catch (e: Exception) {

                Timber.e(e)

            }
        }
        return Pair(modifiedResult, success)
    }

    /**
     * Shows the GeoJSON project export dialog with a file name and one checkbox per geometry, each
     * labelled with the count read when the dialog opens. Save keeps the dialog open when the name
     * is empty or nothing is checked.
     */
    fun showExportGEOJSONCustomizingDialog(fileName: String) {

        val configDialog = ConfigDialog(mContext, R.string.export_geojson, onHelpRequest = { mContext.startHelpActivity("help-export") })

        val fildNameItem = ItemEditText(mContext.getString(R.string.file_name), fileName.fixFileName())
        val countPoint = storageManager.project.pointsCount
        val countLine = storageManager.project.getMultiPointCount(0)
        val countArea = storageManager.project.getMultiPointCount(1)

        val point = ItemCheckBox(mContext.getString(R.string.point), "${mContext.getString(R.string.count)} : $countPoint", true)
        val line = ItemCheckBox(mContext.getString(R.string.line), "${mContext.getString(R.string.count)} : $countLine", true)
        val area = ItemCheckBox(mContext.getString(R.string.area), "${mContext.getString(R.string.count)} : $countArea", true)

        configDialog.setOnSave {
            if (fildNameItem.text.fixFileName().isEmpty()) {
                mContext.toastShort(R.string.please_insert_valid_value, Toasty.Type.ERROR)
                return@setOnSave
            }

            if (!point.isChecked && !line.isChecked && !area.isChecked) {
                mContext.toastShort(R.string.please_check_item, Toasty.Type.WARNING)
                return@setOnSave
            }

            // Each flag also needs a non-zero count, so a checked but empty geometry is skipped.
            // Example: 5 points, 0 lines and 2 areas, all checked, export points and areas only.
            exportProjectToGEOJSON(point.isChecked && countPoint > 0, line.isChecked && countLine > 0, area.isChecked && countArea > 0, fildNameItem.text.fixFileName())
            configDialog.dismiss()
        }

        configDialog.addItem(fildNameItem as BaseHolder)
        configDialog.addItem(point as BaseHolder)
        configDialog.addItem(line as BaseHolder)
        configDialog.addItem(area as BaseHolder)

        configDialog.show()

    }

    /**
     * The final true selects GEOJSONCreator in exportProjectToGeometry, and "geojson" becomes the
     * extension.
     */
    fun exportProjectToGEOJSON(exportPoint: Boolean,
                               exportLine: Boolean,
                               exportArea: Boolean,
                               fileName: String) {
        exportProjectToGeometry(exportPoint, exportLine, exportArea, fileName, "geojson", "GEOJSON", true)
    }

    /**
     * Loads the selected geometries on the calling thread, then runs the writer in a progress
     * dialog: isImplicit true uses GEOJSONCreator and false uses KMLCreator. Geometries that
     * aren't exported stay as empty lists; format is only the label given to onSuccess.
     */
    private fun exportProjectToGeometry(exportPoint: Boolean,
                                        exportLine: Boolean,
                                        exportArea: Boolean,
                                        fileName: String,
                                        extension: String,
                                        format: String,
                                        isImplicit: Boolean) {
        val points = ArrayList<Point>()
        var lines: MutableList<MultiPoint> = ArrayList()
        var areas: MutableList<MultiPoint> = ArrayList()

        val currentProjectName = storageManager.project.projectName
        // Example: a name fixed by fixFileName and extension "geojson" give the project folder +
        // fixed name + ".geojson".
        val outputPath = FileUtil.getProjectPath(currentProjectName) + fileName.fixFileName() + "." + extension.lowercase(Locale.ENGLISH)

        if (exportPoint) {
            val pointList = storageManager.project.selectAllPoints()
            points.addAll(convertPoints(pointList))
        }

        if (exportLine) {
            val lineList = storageManager.project.getAllMultipointsByType(0)
            lines = buildMultiPoints(lineList).toMutableList()
        }

        if (exportArea) {
            val areaList = storageManager.project.getAllMultipointsByType(1)
            areas = buildMultiPoints(areaList).toMutableList()
        }

        val mProgressDialog = CustomProgressDialog(mContext)
        mProgressDialog.setCancelable(false)
        mProgressDialog.setRun {

            if (isImplicit) {
                // The creator's callback value is forwarded unchanged as the update object, and
                // the listener decides success from it.
                GEOJSONCreator(points, lines, areas, outputPath) {
                    mProgressDialog.update(it, true)
                }
            } else {
                KMLCreator(points, lines, areas, outputPath) {
                    mProgressDialog.update(it, true)
                }
            }


        }

        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {

            override fun onUpdate(passObject: Any?) {

                // Only a value equal to true counts as success; any other value, null included,
                // shows the failure alert.
                if (passObject == true) {
                    onSuccess(outputPath, format, null)
                } else {
                    AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                }
            }
        })

        mProgressDialog.start()
    }

    /**
     * Loads each stored line or polygon's points by ID, converts them and keeps the name, in the
     * same order as the input.
     */
    private fun buildMultiPoints(multipoints: List<ModelMultipoint>): List<MultiPoint> {
        return multipoints.map { mp ->
            val modelPoints = storageManager.project.getPointsByIds(mp.pointIDs, true)
            MultiPoint(convertPoints(modelPoints), mp.name)
        }
    }

    /**
     * Shows the KML project export dialog with the same name check, counted checkboxes and
     * non-zero count filtering as the GeoJSON dialog, then calls exportProjectToKML.
     */
    fun showExportKMLCustomizingDialog(fileName: String) {
        val fildNameItem = ItemEditText(mContext.getString(R.string.file_name), fileName.fixFileName())

        val countPoint = storageManager.project.pointsCount
        val countLine = storageManager.project.getMultiPointCount(0)
        val countArea = storageManager.project.getMultiPointCount(1)
        val configDialog = ConfigDialog(mContext, R.string.export_kml, onHelpRequest = { mContext.startHelpActivity("help-export") })
        val point = ItemCheckBox(mContext.getString(R.string.point), "${mContext.getString(R.string.count)} : $countPoint", true)
        val line = ItemCheckBox(mContext.getString(R.string.line), "${mContext.getString(R.string.count)} : $countLine", true)
        val area = ItemCheckBox(mContext.getString(R.string.area), "${mContext.getString(R.string.count)} : $countArea", true)

        configDialog.setOnSave {
            if (fildNameItem.text.fixFileName().isEmpty()) {
                mContext.toastShort(R.string.please_insert_valid_value, Toasty.Type.ERROR)
                return@setOnSave
            }

            if (!point.isChecked && !line.isChecked && !area.isChecked) {
                mContext.toastShort(R.string.please_check_item, Toasty.Type.WARNING)
                return@setOnSave
            }

            exportProjectToKML(point.isChecked && countPoint > 0, line.isChecked && countLine > 0, area.isChecked && countArea > 0, fildNameItem.text.fixFileName())

            configDialog.dismiss()
        }
        configDialog.addItem(fildNameItem as BaseHolder)
        configDialog.addItem(point as BaseHolder)
        configDialog.addItem(line as BaseHolder)
        configDialog.addItem(area as BaseHolder)

        configDialog.show()

    }

    /**
     * false selects KMLCreator in exportProjectToGeometry, and "kml" becomes the extension.
     */
    fun exportProjectToKML(exportPoint: Boolean,
                           exportLine: Boolean,
                           exportArea: Boolean,
                           fileName: String) {
        exportProjectToGeometry(exportPoint, exportLine, exportArea, fileName, "kml", "KML", false)
    }

    /**
     * Shows the DXF project export dialog. Without correction, any mix of geometries goes to
     * exportProjectToDXF in a single file; with correction, only one geometry is exported, through
     * exportProjectGeometryToDXF after the correction settings dialog.
     */
    fun showExportDXFCustomizingDialog(fileName: String) {
        val countPoint = storageManager.project.pointsCount
        val countLine = storageManager.project.getMultiPointCount(0)
        val countArea = storageManager.project.getMultiPointCount(1)

        // line and area start as null so listeners of items created earlier can refer to them;
        // both are assigned before the dialog is shown.
        var line: ItemCheckBox? = null
        var area: ItemCheckBox? = null

        val configDialog = ConfigDialog(mContext, R.string.export_dxf, onHelpRequest = { mContext.startHelpActivity("help-export") })
        val fildNameItem = ItemEditText(mContext.getString(R.string.file_name), fileName.fixFileName())

        val format = ItemSpinner(mContext.getString(R.string.dimension), arrayOf("3D", "2D"))

        // Turning correction on also unchecks line and area, leaving at most point checked; the
        // name gains or loses "-modified" as in the layer dialog.
        val modifiedCoordinatesItem = ItemCheckBox(
                mContext.getString(R.string.modified_coordinates),
                onCheckedChangeListener = { _, isChecked ->
                    if (isChecked) {
                        fildNameItem.setText(fildNameItem.text.fixFileName() + "-modified")
                        line?.setChecked(false)
                        area?.setChecked(false)
                    } else {
                        fildNameItem.setText(fildNameItem.text.fixFileName().replace("-modified", ""))
                    }
                    configDialog.notifyDataSetChanged()
                })

        // With modified coordinates only one geometry type can be exported at a time
        val point = ItemCheckBox(mContext.getString(R.string.point), "${mContext.getString(R.string.count)} : $countPoint", true, onCheckedChangeListener = { _, isChecked ->
            if (modifiedCoordinatesItem.isChecked && isChecked) {
                line?.setChecked(false)
                area?.setChecked(false)
                configDialog.notifyDataSetChanged()
            }
        })
        line = ItemCheckBox(mContext.getString(R.string.line), "${mContext.getString(R.string.count)} : $countLine", true, onCheckedChangeListener = { _, isChecked ->
            if (modifiedCoordinatesItem.isChecked && isChecked) {
                point.setChecked(false)
                area?.setChecked(false)
                configDialog.notifyDataSetChanged()
            }
        })
        area = ItemCheckBox(mContext.getString(R.string.area), "${mContext.getString(R.string.count)} : $countArea", true, onCheckedChangeListener = { _, isChecked ->
            if (modifiedCoordinatesItem.isChecked && isChecked) {
                // line is assigned before area is created, so the assertion holds when this
                // listener runs.
                line!!.setChecked(false)
                point.setChecked(false)
                configDialog.notifyDataSetChanged()
            }
        })


        configDialog.setOnSave {

            if (fildNameItem.text.fixFileName().isEmpty()) {
                mContext.toastShort(R.string.please_insert_valid_value, Toasty.Type.ERROR)
                return@setOnSave
            }

            // line and area are nullable vars, so their checked state is read null-safely.
            val lineChecked = line?.isChecked == true
            val areaChecked = area?.isChecked == true

            if (!point.isChecked && !lineChecked && !areaChecked) {
                mContext.toastShort(R.string.please_check_item, Toasty.Type.WARNING)
                return@setOnSave
            }

            if (modifiedCoordinatesItem.isChecked) {
                // Picks point first, then line, and falls to POLYGON only when neither is checked;
                // the earlier check already ensured at least one box is checked.
                val geoType = when {
                    point.isChecked -> GeometryType.POINT
                    lineChecked -> GeometryType.POLYLINE
                    else -> GeometryType.POLYGON
                }
                // Dimension and name are captured before the dialog closes, so the settings
                // callback uses these values later.
                val is3D = format.selectedIndex == 0
                val modifiedFileName = fildNameItem.text.fixFileName()
                showModifiedSettingDialog {
                    exportProjectGeometryToDXF(geoType, is3D, it, modifiedFileName)
                }
                configDialog.dismiss()
                return@setOnSave
            }

            exportProjectToDXF(format.selectedIndex == 0, point.isChecked && countPoint > 0, lineChecked && countLine > 0, areaChecked && countArea > 0, fildNameItem.text.fixFileName())

            configDialog.dismiss()
        }

        configDialog.addItem(fildNameItem as BaseHolder)
        configDialog.addItem(format as BaseHolder)
        configDialog.addItem(modifiedCoordinatesItem as BaseHolder)
        configDialog.addItem(point as BaseHolder)
        configDialog.addItem(line as BaseHolder?)
        configDialog.addItem(area as BaseHolder?)

        configDialog.show()


    }

    /**
     * Exports the whole project to one DXF. The old file is deleted and the data loaded on the
     * calling thread; each line and area gets its points filled in by ID. Conversion and
     * DXFCreator.exportProject run inside the progress dialog.
     */
    fun exportProjectToDXF(is3D: Boolean,
                           exportPoint: Boolean,
                           exportLine: Boolean,
                           exportArea: Boolean,
                           fileName: String) {

        val wellKnownId = storageManager.project.spatialReference
        val currentProjectName = storageManager.project.projectName
        // Example: "site" gives the project folder + "site.dxf".
        val outputPath = FileUtil.getProjectPath(currentProjectName) + fileName.fixFileName() + "." + "dxf".lowercase(Locale.ENGLISH)
        val file = File(outputPath)

        if (file.exists()) {
            file.delete()
        }

        var pointList: List<ModelPoint> = ArrayList()

        var lineList: List<ModelMultipoint> = ArrayList()
        var areaList: List<ModelMultipoint> = ArrayList()

        if (exportPoint) {
            pointList = storageManager.project.selectAllPoints().toMutableList()
        }

        if (exportLine) {
            lineList = storageManager.project.getAllMultipointsByType(0)
            lineList.forEach {
                it.points = storageManager.project.getPointsByIds(it.pointIDs, true)
            }
        }

        if (exportArea) {
            areaList = storageManager.project.getAllMultipointsByType(1)
            areaList.forEach {
                it.points = storageManager.project.getPointsByIds(it.pointIDs, true)
            }
        }

        val mProgressDialog = CustomProgressDialog(mContext)
        mProgressDialog.setCancelable(false)
        mProgressDialog.setRun {

            val points = convertPoints(pointList).toMutableList()
            val lines = lineList.map { MultiPoint(convertPoints(it.points), it.name) }.toMutableList()
            val areas = areaList.map { MultiPoint(convertPoints(it.points), it.name) }.toMutableList()

            // Progress callbacks send null, which the listener drops; the final update carries
            // DXFCreator's Boolean result.
            val res = DXFCreator().exportProject(wellKnownId, is3D, points, lines, areas, file) {
                mProgressDialog.update(null, true)
            }

            mProgressDialog.update(res, false)
        }

        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {

            override fun onUpdate(passObject: Any?) {
                passObject ?: return
                if (passObject as Boolean) {
                    onSuccess(outputPath, "DXF", null)
                } else {
                    AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                }
            }
        })

        mProgressDialog.start()
    }

    /**
     * Exports one geometry with corrected coordinates to DXF. Loading, correction and writing all
     * run inside the progress dialog. modelPoint null means average mode, otherwise it is the
     * reference point. Correction overwrites coordinates on the loaded model objects before they
     * are converted.
     */
    fun exportProjectGeometryToDXF(geoType: GeometryType, is3D: Boolean, modelPoint: ModelPoint?, fileName: String) {
        val wellKnownId = storageManager.project.spatialReference
        val currentProjectName = storageManager.project.projectName
        // The geometry suffix is added inside the run block. Example: "site-modified" with
        // POLYLINE becomes the project folder + "site-modified-polylines.dxf", and the listener
        // reads that final value.
        var outputPath = FileUtil.getProjectPath(currentProjectName) + fileName

        val mProgressDialog = CustomProgressDialog(mContext)
        mProgressDialog.setCancelable(false)

        mProgressDialog.setRun {
            var res = false
            var modifiedResult: Corrections.ModifiedResult? = null
            when (geoType) {
                GeometryType.POINT -> {
                    outputPath += "-points." + "dxf".lowercase(Locale.ENGLISH)
                    val file = File(outputPath)

                    if (file.exists()) {
                        file.delete()
                    }

                    val pointList = storageManager.project.selectAllPoints().toMutableList()
                    val result = modifyPoint(modelPoint, pointList)
                    val modifiedList = result.first.toMutableList()
                    modifiedResult = result.second

                    val points = convertPoints(modifiedList).toMutableList()
                    res = DXFCreator().exportPointFile(wellKnownId, is3D, points, file) {
                        mProgressDialog.update(null, true)
                    }
                }

                GeometryType.POLYLINE -> {
                    outputPath += "-polylines." + "dxf".lowercase(Locale.ENGLISH)
                    val file = File(outputPath)
                    if (file.exists()) {
                        file.delete()
                    }

                    val lineList = storageManager.project.getAllMultipointsByType(0)
                    lineList.forEach {
                        it.points = storageManager.project.getPointsByIds(it.pointIDs, true)
                    }

                    val result = modifyMultiPoint(modelPoint, lineList)
                    modifiedResult = result.second
                    val lines = result.first.map { MultiPoint(convertPoints(it.points), it.name) }.toMutableList()

                    res = DXFCreator().exportPolylineFile(wellKnownId, is3D, lines, file) {
                        mProgressDialog.update(null, true)
                    }
                }

                GeometryType.POLYGON -> {
                    outputPath += "-polygons." + "dxf".lowercase(Locale.ENGLISH)
                    val file = File(outputPath)
                    if (file.exists()) {
                        file.delete()
                    }

                    val areaList = storageManager.project.getAllMultipointsByType(1)
                    areaList.forEach {
                        it.points = storageManager.project.getPointsByIds(it.pointIDs, true)
                    }

                    val result = modifyMultiPoint(modelPoint, areaList)
                    modifiedResult = result.second
                    val areas = result.first.map { MultiPoint(convertPoints(it.points), it.name) }.toMutableList()

                    res = DXFCreator().exportPolygonFile(wellKnownId, is3D, areas, file) {
                        mProgressDialog.update(null, true)
                    }
                }
            }

            // One final pair of correction result and DXFCreator's flag; the null progress updates
            // before it are skipped by the listener.
            mProgressDialog.update(Pair(modifiedResult, res), false)
        }

        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {

            override fun onUpdate(passObject: Any?) {
                passObject ?: return

                val pair = passObject as Pair<*, *>

                if (pair.second.toString().toBoolean()) {
                    var modifyResultList: ArrayList<Pair<String, Double>>? = null
                    pair.first?.let { modifyResult ->
                        modifyResult as Corrections.ModifiedResult
                        modifyResultList = arrayListOf(
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_x) else mContext.getString(R.string.reference_point_x), modifyResult.avgX),
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_y) else mContext.getString(R.string.reference_point_y), modifyResult.avgY),
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_scale_factor) else mContext.getString(R.string.reference_point_scale), modifyResult.avgScale))
                        // The result file replaces ".dxf" with "-result.txt", e.g.
                        // "site-modified-points-result.txt", and always includes a header row
                        // because the default is used.
                        writeModifyResult(outputPath, modifyResultList!!, "DXF", modelPoint)
                    }
                    onSuccess(outputPath, "DXF", modifyResultList)


                } else {
                    AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                }
            }
        })

        mProgressDialog.start()
    }

    /**
     * Shows the CSV/TXT project export dialog: one geometry picked by radio button, a header
     * option and a delimiter. Any format other than "CSV" gets the TXT title. Save refuses a
     * geometry whose count is zero.
     */
    fun showExportCustomizingDialog(fileName: String, format: String) {

        val title = if (format == "CSV") R.string.export_csv else R.string.export_txt
        val configDialog = ConfigDialog(mContext, title, onHelpRequest = { mContext.startHelpActivity("help-export") })
        val countPoint = storageManager.project.pointsCount
        val countLine = storageManager.project.getMultiPointCount(0)
        val countArea = storageManager.project.getMultiPointCount(1)

        val title2 = ItemTextView(mContext.getString(R.string.select_item))

        val layer = CustomRadioGroup(configDialog.adapter)

        val pointItem = ItemRadioButton(mContext.getString(R.string.point), "${mContext.getString(R.string.count)} : $countPoint", layer)
        val lineItem = ItemRadioButton(mContext.getString(R.string.line), "${mContext.getString(R.string.count)}: $countLine\n${mContext.getString(R.string.export_line_points_too)}", layer)
        val areaItem = ItemRadioButton(mContext.getString(R.string.area), "${mContext.getString(R.string.count)} : $countArea\n${mContext.getString(R.string.export_area_points_too)}", layer)

        val includesHeaderItem = ItemCheckBox(mContext.getString(R.string.includes_header), "", true)

        // Defaults to comma to match the toggle's initial button ONE; the toggle listener replaces
        // it.
        var tempDelimiter = ","

        val delimiterItem = ItemToggle(
                mContext.getString(R.string.fields_delimiter),
                mContext.getString(R.string.comma),
                mContext.getString(R.string.semicolon),
                mContext.getString(R.string.hashtag),
                null,
                true,
                ItemToggle.ToggleButtons.ONE,
                onSelectedItem = {
                    tempDelimiter = when (it) {
                        // ONE gives comma, TWO semicolon, and any other button "#".
                        ItemToggle.ToggleButtons.ONE -> ","
                        ItemToggle.ToggleButtons.TWO -> ";"
                        else -> "#"
                    }
                })


        // Point is preselected so getSelectedItem has a value on save.
        layer.setRadioChecked(pointItem)


        configDialog.setOnSave {
            val checkedItem = layer.getSelectedItem()
            if (checkedItem == pointItem && countPoint == 0) {
                mContext.toastLong(R.string.point_count_zero, Toasty.Type.WARNING)
                return@setOnSave
            } else if (checkedItem == lineItem && countLine == 0) {
                mContext.toastLong(R.string.line_count_zero, Toasty.Type.WARNING)
                return@setOnSave
            } else if (checkedItem == areaItem && countArea == 0) {
                mContext.toastLong(R.string.area_count_zero, Toasty.Type.WARNING)
                return@setOnSave
            }
            // Points go on to another dialog for template and correction; lines and polygons are
            // written at once with the Data List template.
            when (checkedItem) {
                pointItem -> showExportPointCustomizingDialog(fileName, format, tempDelimiter, includesHeaderItem.isChecked)
                lineItem -> createPolyLineFile(fileName, format, tempDelimiter, includesHeaderItem.isChecked)
                areaItem -> createPolygonFile(fileName, format, tempDelimiter, includesHeaderItem.isChecked)
            }

            configDialog.dismiss()
        }

        configDialog.addItem(title2 as BaseHolder)

        configDialog.addItem(pointItem as BaseHolder)
        configDialog.addItem(lineItem as BaseHolder)
        configDialog.addItem(areaItem as BaseHolder)

        configDialog.addItem(includesHeaderItem as BaseHolder)
        configDialog.addItem(delimiterItem as BaseHolder)

        configDialog.show()

    }

    /**
     * Shows the point dialog for CSV/TXT: file name, correction, template with
     * edit/duplicate/delete, and Export/Cancel. The delimiter and header choice come from the
     * previous dialog and pass unchanged to createPointFile.
     */
    fun showExportPointCustomizingDialog(fileName: String, format: String, delimiter: String, includesHeader: Boolean) {
        val exportDialog = CustomDialog(mContext, R.string.export_Points, R.style.ResponsiveDialogTheme, dialogMode = CustomDialog.DialogMode.NORMAL)

        val fildNameItem = ItemEditText(mContext.getString(R.string.file_name), fileName.fixFileName())
        val modifiedCoordinatesItem = ItemCheckBox(mContext.getString(R.string.modified_coordinates),
                onCheckedChangeListener = { _, isChecked ->

                    if (isChecked) {
                        fildNameItem.setText(fildNameItem.text.fixFileName() + "-modified")
                    } else {
                        fildNameItem.setText(fildNameItem.text.fixFileName().replace("-modified", ""))
                    }

                    exportDialog.notifyDataSetChanged()
                })

        val templateNames = ColumnsUtil.getAllTemplateNames()
        val spinner = templateNames?.let { ItemSpinner(mContext.getString(R.string.select_template), it.toTypedArray()) }


        // Works like the template buttons in showExportLayerDialog, but always opens the point
        // column editor and lists every template.
        fun onClickButtons(v: View?) {
            when (v?.id) {
                R.id.item_btn1 -> {
                    val templateName = spinner?.selectedValue
                    templateName?.let { name ->
                        ColumnsUtil.getTemplate(name)?.let {
                            ColumnsUtil.showEditPointColumnsDialog(exportDialog.context, it)
                        }
                    }
                }
                R.id.item_btn2 -> {
                    ColumnsUtil.showDuplicateTemplateDialog(mContext, spinner?.selectedValue) { title ->
                        ColumnsUtil.getAllTemplateNames()?.let { allTemplateNames ->
                            spinner?.strings = allTemplateNames.toTypedArray()
                            spinner?.selectedIndex = allTemplateNames.indexOf(title)
                            exportDialog.adapter.notifyDataSetChanged()
                        }
                    }
                }
                R.id.item_btn3 -> {
                    val deleteFlag = spinner?.let { spi ->
                        val templateName = spi.selectedValue
                        templateName?.let { name ->
                            ColumnsUtil.deleteTemplate(name) == true
                        }
                    } ?: false
                    if (deleteFlag) {
                        val allTemplateNames = ColumnsUtil.getAllTemplateNames()
                        allTemplateNames?.let {
                            spinner?.strings = it.toTypedArray()
                            exportDialog.adapter.notifyDataSetChanged()
                            mContext.toastShort(R.string.deleted_success, Toasty.Type.SUCCESS)
                        }
                    } else {
                        mContext.toastShort(R.string.can_not_delete_item, Toasty.Type.ERROR)
                    }
                }
            }
        }

        val btnPointLayer = ItemButtons(mContext.getString(R.string.edit), mContext.getString(R.string.new1), mContext.getString(R.string.delete), ::onClickButtons)

        fun onClick(v: View?) {

            // An empty name on Export returns before dismiss and leaves the dialog open; Cancel
            // only dismisses.
            if (v?.id == R.id.item_btn1 && fildNameItem.text.fixFileName().isEmpty()) {
                mContext.toastShort(R.string.please_insert_valid_value, Toasty.Type.ERROR)
                return
            }

            when (v?.id) {
                R.id.item_btn1 -> {
                    // Correction opens the settings dialog and exports from its callback; this
                    // dialog closes either way.
                    if (modifiedCoordinatesItem.isChecked) {
                        showModifiedSettingDialog {
                            createPointFile(spinner, modifiedCoordinatesItem.isChecked, fildNameItem.text.fixFileName(), it, format, delimiter, includesHeader)
                        }
                    } else {
                        createPointFile(spinner, modifiedCoordinatesItem.isChecked, fildNameItem.text.fixFileName(), null, format, delimiter, includesHeader)
                    }
                }
            }
            exportDialog.dismiss()
        }

        val btnExport = ItemButtons(mContext.getString(R.string.export1), mContext.getString(R.string.cancel), listener = ::onClick)


        exportDialog.addItem(fildNameItem as BaseHolder)
        exportDialog.addItem(modifiedCoordinatesItem as BaseHolder)
        exportDialog.addItem(spinner as BaseHolder?)
        exportDialog.addItem(btnPointLayer as BaseHolder)
        exportDialog.addItem(btnExport as BaseHolder)

        exportDialog.show()

    }

    /**
     * Writes the points through the selected template to CSV/TXT in a progress dialog, and nothing
     * happens when the spinner, its selection or the template is missing. A correction result
     * produces a side file using the same header choice as the export.
     */
    fun createPointFile(templateSpinner: ItemSpinner?, modify: Boolean, fileName: String, modelPoint: ModelPoint? = null, format: String, delimiter: String, includesHeader: Boolean) {
        val templateName = templateSpinner?.selectedValue
        templateName?.let {
            val template = ColumnsUtil.getTemplate(it)

            template?.let {
                val projectModel = storageManager.project.projectModel

                val mProgressDialog = CustomProgressDialog(mContext)
                var outputPath = ""
                val pairModifyResult = Pair<Corrections.ModifiedResult?, Boolean>(null, false)
                mProgressDialog.setCancelable(false)
                mProgressDialog.setRun {
                    val currentProjectName = storageManager.project.projectName

                    outputPath = FileUtil.getProjectPath(currentProjectName) + fileName + "-points." + format

                    // The whole path, including the project folder, is lowercased. Example: "Site"
                    // with "CSV" gives the folder + "site-points.csv", all in lowercase.
                    outputPath = outputPath.lowercase(Locale.ENGLISH)

                    val outputFile = File(outputPath)
                    if (outputFile.exists()) {
                        outputFile.delete()
                    }

                    // A missing project model sends the (null, false) pair, shown as a failed
                    // export.
                    mProgressDialog.update(if (projectModel != null) CsvUtil.exportPointsToFile(projectModel, outputFile, mProgressDialog, template, modify, modelPoint, storageManager, delimiter, includesHeader) else pairModifyResult, false)
                }

                mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {

                    override fun onUpdate(passObject: Any?) {
                        passObject ?: return

                        val pair = passObject as Pair<*, *>

                        if (pair.second.toString().toBoolean()) {

                            var modifyResultList: ArrayList<Pair<String, Double>>? = null
                            pair.first?.let { modifyResult ->
                                modifyResult as Corrections.ModifiedResult
                                modifyResultList = arrayListOf(
                                        Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_x) else mContext.getString(R.string.reference_point_x), modifyResult.avgX),
                                        Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_y) else mContext.getString(R.string.reference_point_y), modifyResult.avgY),
                                        Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_scale_factor) else mContext.getString(R.string.reference_point_scale), modifyResult.avgScale))
                                // writeModifyResult lowercases the format to find ".csv" or
                                // ".txt", so "site-points.csv" gets "site-points-result.txt".
                                writeModifyResult(outputPath, modifyResultList!!, format, modelPoint, includesHeader)
                            }

                            onSuccess(outputPath, format, modifyResultList)

                        } else {
                            AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                        }
                    }
                })

                mProgressDialog.start()
            }
        }
    }

    /**
     * Writes every polyline to a summary file using the Data List template, then one points file
     * per line; it returns without feedback if that template is missing. Success depends only on
     * the summary file existing after the run.
     */
    fun createPolyLineFile(fileName: String, format: String, delimiter: String, includesHeader: Boolean) {
        val template = ColumnsUtil.getTemplate("Data List") ?: return

        val projectModel = storageManager.project.projectModel

        val mProgressDialog = CustomProgressDialog(mContext)

        val currentProjectName = storageManager.project.projectName
        // Example: "Site" and "CSV" give the folder + "site-polylines.csv", lowercased including
        // the folder.
        val linePath = "${FileUtil.getProjectPath(currentProjectName)}$fileName-polyLines.$format".lowercase(Locale.ENGLISH)

        mProgressDialog.setCancelable(false)
        mProgressDialog.setRun {

            projectModel?.run {

                // Passes the stored data_sort_by preference along with the other fixed arguments
                // shown.
                val lines: List<ModelMultipoint> = storageManager.project.getPolylinesByOrder("", "-1", Int.MAX_VALUE, Prefs.getInt("data_sort_by"))

                val writeFile = File(linePath)
                if (writeFile.exists()) {
                    writeFile.delete()
                }

                // The header choice goes to the per-line points files but is not passed to
                // exportLinesToFile.
                CsvUtil.exportLinesToFile(projectModel, writeFile, template, mProgressDialog, lines, delimiter)

                for (line in lines) {
                    val linePoints = storageManager.project.getPointsByIds(line.pointIDs, true)
                    // Example: line "Road 1" in export "site" gives "site-" + fixFileName("Road
                    // 1") + "-points.csv", lowercased. Two lines whose fixed, lowercased names
                    // match share one path, so the later one replaces the earlier file.
                    val lineExportPath = "${FileUtil.getProjectPath(currentProjectName)}$fileName-${line.name.fixFileName()}-points.$format".lowercase(Locale.ENGLISH)
                    val outputPointsLinesFile = File(lineExportPath)
                    if (outputPointsLinesFile.exists()) {
                        outputPointsLinesFile.delete()
                    }

                    CsvUtil.exportMultiPointPointsToFile(projectModel, outputPointsLinesFile, mProgressDialog, template, linePoints, delimiter, includesHeader)

                }
            }
            // Without a project model the run block is skipped and false is sent.
            mProgressDialog.update(projectModel != null && File(linePath).exists(), false)
        }

        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {

            override fun onUpdate(passObject: Any?) {
                passObject ?: return

                if (passObject as Boolean) {
                    onSuccess(linePath, format, null)
                } else {
                    AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                }
            }
        })

        mProgressDialog.start()
    }

    /**
     * Writes every polygon to a summary file using Data List, then one points file per polygon,
     * like createPolyLineFile. areaPath is only set when a project model exists; otherwise it
     * stays "", File("").exists() is false and the failure alert shows.
     */
    fun createPolygonFile(fileName: String, format: String, delimiter: String, includesHeader: Boolean) {
        val template = ColumnsUtil.getTemplate("Data List") ?: return

        val projectModel = storageManager.project.projectModel

        var areaPath = ""


        val mProgressDialog = CustomProgressDialog(mContext)
        mProgressDialog.setCancelable(false)
        mProgressDialog.setRun {
            val currentProjectName = storageManager.project.projectName
            projectModel?.let {
                val polygons: List<ModelMultipoint> =
                        storageManager.project.getPolygonsByOrder("", "-1", Int.MAX_VALUE, Prefs.getInt("data_sort_by"))

                areaPath = "${FileUtil.getProjectPath(currentProjectName)}$fileName-polygons.$format"
                areaPath = areaPath.lowercase(Locale.ENGLISH)

                val writeFile = File(areaPath)
                if (writeFile.exists()) {
                    writeFile.delete()
                }

                CsvUtil.exportAreasToFile(projectModel, writeFile, template, mProgressDialog, polygons, delimiter)

                for (polygon in polygons) {
                    val polygonPoints = storageManager.project.getPointsByIds(polygon.pointIDs, true)

                    // Example: polygon "Lot A" in export "site" gives "site-" + fixFileName("Lot
                    // A") + "-points.csv", lowercased when the File is created; matching names
                    // share one path.
                    val frostPath = "${FileUtil.getProjectPath(currentProjectName)}$fileName-${polygon.name.fixFileName()}-points.$format"
                    val frostFile = File(frostPath.lowercase(Locale.ENGLISH))
                    if (frostFile.exists()) {
                        frostFile.delete()
                    }

                    CsvUtil.exportMultiPointPointsToFile(projectModel, frostFile, mProgressDialog, template, polygonPoints, delimiter, includesHeader)
                }
            }
            mProgressDialog.update(projectModel != null && File(areaPath).exists(), false)
        }

        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {

            override fun onUpdate(passObject: Any?) {
                passObject ?: return

                if (passObject as Boolean) {
                    onSuccess(areaPath, format, null)
                } else {
                    AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                }
            }
        })

        mProgressDialog.start()

    }

    /**
     * Asks how corrections are computed and passes the choice to the callback: index 0 (average)
     * passes null, and index 1 passes the point whose name equals the typed text. Points are
     * loaded once when the dialog opens, and their names feed the autocomplete.
     */
    fun showModifiedSettingDialog(onModifiedSetting: (point: ModelPoint?) -> Unit) {

        val customDialog = CustomDialog(mContext, R.string.modified_setting, R.style.ResponsiveDialogTheme, dialogMode = CustomDialog.DialogMode.NORMAL)

        val calculateMode = arrayOf(mContext.getString(R.string.average_point), mContext.getString(R.string.selected_point))
        val allPoints = storageManager.project.selectAllPoints()

        val whichPoint = ItemAutoComplete(mContext.getString(R.string.select_point), mContext)

        whichPoint.dataList = allPoints.map { it.name }.toTypedArray()

        // Starts disabled because the spinner starts at index 0; the spinner listener enables it
        // for the selected-point mode.
        whichPoint.setEnabled(false)

        val settingItem = ItemSpinner(mContext.getString(R.string.calculate_mode), calculateMode, 0, onItemSelected = { position, _ ->
            whichPoint.setEnabled(position != 0)
            customDialog.notifyDataSetChanged()
        })

        customDialog.addItem(settingItem as BaseHolder)
        customDialog.addItem(whichPoint as BaseHolder)

        fun onClickStart(v: View?) {
            if (settingItem.selectedIndex != 0) {
                // When names repeat, the first matching point wins; no match keeps the dialog open
                // and shows an error toast.
                val point = allPoints.firstOrNull { it.name == whichPoint.text }
                if (point == null) {
                    mContext.toastShort(R.string.please_select_point, Toasty.Type.ERROR)
                    return
                }
                onModifiedSetting.invoke(point)
            } else {
                onModifiedSetting.invoke(null)
            }

            customDialog.dismiss()

        }

        val btnStart = ItemButtons(mContext.getString(R.string.start), listener = ::onClickStart)

        customDialog.addItem(btnStart as BaseHolder)


        customDialog.show()
    }

    /**
     * Keeps the list order and puts longitude before latitude, followed by height, name, custom
     * fields, the quick code text (null when there is none) and the group.
     */
    private fun convertPoints(points: List<ModelPoint>): List<Point> {
        return points.map { point ->
            Point(point.lon, point.lat, point.height, point.name, point.customFields, point.quickCode?.code, point.quickCodeGroup)
        }
    }

    /**
     * Corrects every point and writes the results back into the same objects; the returned list is
     * the input list. GeoPoints take lon as x and lat as y. With a reference point, the zone
     * number from the spatial reference and the combined scale factor at that point go to
     * Corrections; without one, the shorter modifyPoints call is used. Indexing assumes the result
     * keeps the input order and size.
     */
    private fun modifyPoint(modelPoint: ModelPoint?, points: List<ModelPoint>): Pair<List<ModelPoint>, Corrections.ModifiedResult> {
        val tempPoints = ArrayList<GeoPoint>()

        points.forEach {
            tempPoints.add(GeoPoint(it.lon, it.lat, it.height))
        }

        val result: Pair<ArrayList<GeoPoint>, Corrections.ModifiedResult> = if (modelPoint != null) {
            val geoPoint = GeoPoint(modelPoint.lon, modelPoint.lat, modelPoint.height)
            val scaleZoneNumber = MapUtils().getUtmZoneNumberById(storageManager.project.spatialReference)
            val scaleFactor = Corrections.combinedScaleFactor(geoPoint, scaleZoneNumber)
            Corrections.modifyPoints(tempPoints, UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference), storageManager.project.spatialReference, geoPoint, scaleFactor)
        } else {
            Corrections.modifyPoints(tempPoints, UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference), storageManager.project.spatialReference)
        }

        // Copies back y into lat, x into lon and height into height, by position.
        points.forEachIndexed { index, point ->
            point.lat = result.first[index].y
            point.lon = result.first[index].x
            point.height = result.first[index].height
        }

        return Pair(points, result.second)
    }

    /**
     * Nested form of modifyPoint: each multipoint's points list must already be loaded, as
     * exportProjectGeometryToDXF does, and results are written back into those point objects by
     * item and point index.
     */
    private fun modifyMultiPoint(modelPoint: ModelPoint?, multiPointsList: List<ModelMultipoint>): Pair<List<ModelMultipoint>, Corrections.ModifiedResult> {
        val geoPoints = ArrayList<List<GeoPoint>>()

        multiPointsList.forEach { item ->
            val itemGeoPoints = ArrayList<GeoPoint>()
            item.points.forEach { point ->
                itemGeoPoints.add(GeoPoint(point.lon, point.lat, point.height))
            }
            geoPoints.add(itemGeoPoints)
        }

        val result: Pair<ArrayList<List<GeoPoint>>, Corrections.ModifiedResult> = if (modelPoint != null) {
            val geoPoint = GeoPoint(modelPoint.lon, modelPoint.lat, modelPoint.height)
            val scaleZoneNumber = MapUtils().getUtmZoneNumberById(storageManager.project.spatialReference)
            val scaleFactor = Corrections.combinedScaleFactor(geoPoint, scaleZoneNumber)
            Corrections.modifyMultiPoints(geoPoints, UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference), storageManager.project.spatialReference, geoPoint, scaleFactor)
        } else {
            Corrections.modifyMultiPoints(geoPoints, UTMZone.findZoneByUtmWKId(storageManager.project.spatialReference), storageManager.project.spatialReference)
        }

        multiPointsList.forEachIndexed { itemIndex, item ->

            val itemGeoPoints = result.first[itemIndex]

            item.points.forEachIndexed { pointIndex, point ->
                point.lat = itemGeoPoints[pointIndex].y
                point.lon = itemGeoPoints[pointIndex].x
                point.height = itemGeoPoints[pointIndex].height
            }
        }

        return Pair(multiPointsList, result.second)
    }

    /**
     * Writes the correction summary beside an export; a null list writes nothing. It reads exactly
     * three entries, which every caller in this class supplies.
     */
    private fun writeModifyResult(path: String, modifyResults: ArrayList<Pair<String, Double>>?, format: String, modelPoint: ModelPoint? = null, includesHeader: Boolean = true) {

        modifyResults ?: return

        // Example: "/p/site-points.csv" with "CSV" gives "/p/site-points-result.txt"; replace
        // changes every occurrence of that extension text in the path.
        val newFileName = path.replace(".${format.lowercase(Locale.ROOT)}", "-result.txt")
        val writeFile = File(newFileName)
        if (writeFile.exists()) {
            writeFile.delete()
        }

        var dataOutStreamW: OutputStreamWriter? = null
        try {
            val fout = FileOutputStream(writeFile)
            val os = OutputStreamWriter(fout, StandardCharsets.UTF_8)
            dataOutStreamW = os
            val pw = PrintWriter(dataOutStreamW)


            if (includesHeader) {
                // Header row: the three labels joined by commas, plus ",Selected Point" when a
                // reference point was used; rows end with CRLF.
                pw.print("${TextUtils.join(",", arrayListOf(modifyResults[0].first, modifyResults[1].first, modifyResults[2].first))}${if (modelPoint == null) "\r\n" else ",Selected Point\r\n"}")
            }

            // Example values row with reference point "P1": "12.5,7.25,1.0001,P1"; in average mode
            // only the three numbers appear.
            pw.print("${TextUtils.join(",", arrayListOf(modifyResults[0].second, modifyResults[1].second, modifyResults[2].second))}${if (modelPoint != null) ",${modelPoint.name}\r\n" else "\r\n"}")
            fout.flush()
            os.flush()

        } catch (ex: Exception) {
            Timber.d("MESSAGE: " + ex.message)
            // A write failure deletes the partial file and is only logged; callers still go on to
            // onSuccess.
            if (writeFile.exists()) {
                writeFile.delete()
            }
            Timber.e(ex)
        } finally {
            try {
                if (dataOutStreamW != null) {
                    dataOutStreamW.close()
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

    }

    /**
     * Cadastre export kinds; resId is a string resource whose text becomes part of the output file
     * name.
     */
    enum class Cadastre(val resId: Int) {
        TAM_VALIDATION(R.string.tam_validation_export),
        TAM_CHECKING(R.string.tam_checking_export),
        TRANS_POLY_VALIDATION(R.string.trans_poly_validation_export),
        NMEA_LOG(R.string.nmea_log_export),
    }

    /**
     * Shows the cadastre points dialog: file name and point count, with Export refused when the
     * name is empty or there are no points. TAM_VALIDATION and TRANS_POLY_VALIDATION write name
     * plus three coordinate columns, TAM_CHECKING writes through the cadastre template without
     * correction, and any button then dismisses.
     */
    fun showExportPointCadastreDialog(fileName: String, cadastre: Cadastre, format :String = "TXT",delimiter : String = ",") {

        val pointsCount = storageManager.project.pointsCount

        val exportDialog = CustomDialog(mContext, R.string.export_Points, R.style.ResponsiveDialogTheme, dialogMode = CustomDialog.DialogMode.NORMAL,
                onHelpRequest = { mContext.startHelpActivity("help-cadastre") })
        val fileNameItem = ItemEditText(mContext.getString(R.string.file_name), fileName.fixFileName())
        val itemOfCount = ItemTextView(mContext.getString(R.string.points), "${mContext.getString(R.string.count)} : $pointsCount")

        fun onClick(v: View?) {
            if (v?.id == R.id.item_btn1) {
                if (fileNameItem.text.fixFileName().isEmpty()) {
                    mContext.toastShort(R.string.please_insert_valid_value, Toasty.Type.ERROR)
                    return
                }

                if (pointsCount == 0) {
                    mContext.toastShort(mContext.getString(R.string.number_of_points_is_zero), Toasty.Type.ERROR)
                    return
                }

                when (cadastre) {
                    Cadastre.TAM_VALIDATION -> {
                        createTAMValidationFile(Cadastre.TAM_VALIDATION, fileNameItem.text.fixFileName())
                    }
                    Cadastre.TAM_CHECKING -> {
                        createPointFileForCadastre(ColumnsUtil.getTemplateForCadastre(), false, null, fileNameItem.text.fixFileName(), Cadastre.TAM_CHECKING, format, delimiter)
                    }
                    Cadastre.TRANS_POLY_VALIDATION -> {
                        createTAMValidationFile(Cadastre.TRANS_POLY_VALIDATION, fileNameItem.text.fixFileName())
                    }
                    Cadastre.NMEA_LOG -> {
                    }
                }

            }
            exportDialog.dismiss()

        }

        val btnExport = ItemButtons(mContext.getString(R.string.export1), mContext.getString(R.string.cancel), listener = ::onClick)

        exportDialog.addItem(fileNameItem as BaseHolder)
        exportDialog.addItem(itemOfCount as BaseHolder)
        exportDialog.addItem(btnExport as BaseHolder)

        exportDialog.show()

    }

    /**
     * Writes points through the given template into the cadastre folder without a header row; a
     * null template returns silently. The correction side file only appears when modify is true,
     * and the dialog above always passes false.
     */
    private fun createPointFileForCadastre(template: ModelColumnsTemplate?, modify: Boolean, modelPoint: ModelPoint? = null, fileName: String, cadastre: Cadastre, format: String, delimiter: String) {

        if (template == null) {
            return
        }

        val projectModel = storageManager.project.projectModel

        val mProgressDialog = CustomProgressDialog(mContext)
        var outputPath = ""
        val pairModifyResult = Pair<Corrections.ModifiedResult?, Boolean>(null, false)
        mProgressDialog.setCancelable(false)
        mProgressDialog.setRun {
            // Example: "Site 1", after fixFileName, gives CADASTRE_EXPORT_PATH + "cadastre-" +
            // fixed name + "-" + the resource text + ".txt", with the whole path lowercased.
            outputPath = FileUtil.CADASTRE_EXPORT_PATH + "cadastre-${fileName.fixFileName()}-${mContext.getString(cadastre.resId)}" + ".TXT"
            outputPath = outputPath.lowercase(Locale.ENGLISH)

            val outputFile = File(outputPath)
            if (outputFile.exists()) {
                outputFile.delete()
            }

            mProgressDialog.update(if (projectModel != null) CsvUtil.exportPointsToFile(projectModel, outputFile, mProgressDialog, template, modify, modelPoint, storageManager, delimiter, false) else pairModifyResult, false)
        }

        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {

            override fun onUpdate(passObject: Any?) {
                passObject ?: return

                val pair = passObject as Pair<*, *>

                if (pair.second.toString().toBoolean()) {
                    var modifyResultList: ArrayList<Pair<String, Double>>? = null
                    pair.first?.let { modifyResult ->
                        modifyResult as Corrections.ModifiedResult
                        modifyResultList = arrayListOf(
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_x) else mContext.getString(R.string.reference_point_x), modifyResult.avgX),
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_y) else mContext.getString(R.string.reference_point_y), modifyResult.avgY),
                                Pair(if (modifyResult.isAverage) mContext.getString(R.string.avg_scale_factor) else mContext.getString(R.string.reference_point_scale), modifyResult.avgScale))
                        writeModifyResult(outputPath, modifyResultList!!, format, modelPoint)
                    }

                    onSuccess(outputPath, format, modifyResultList)

                } else {
                    AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                }
            }
        })

        mProgressDialog.start()
    }

    /**
     * Writes one CRLF-terminated row per point: its name, then the three values getPointRowData
     * returns for headerData. The Data List template must exist for the export to run, but it
     * isn't used afterwards.
     */
    private fun createTAMValidationFile(cadastre: Cadastre, fileName: String) {
        ColumnsUtil.getTemplate("Data List") ?: return

        val projectModel = storageManager.project.projectModel

        val mProgressDialog = CustomProgressDialog(mContext)
        // Column keys given to getPointRowData; its results are read by position in this same
        // order.
        val headerData = arrayListOf("__POINT_EASTING_KEY__", "__POINT_NORTHING_KEY__", "__POINT_EL_HEIGHT_KEY__")
        var areaPath = ""

        mProgressDialog.setCancelable(false)
        mProgressDialog.setRun {
            val pointList = storageManager.project.selectAllPoints()

            areaPath = FileUtil.CADASTRE_EXPORT_PATH + "cadastre-" + fileName + "-" + mContext.getString(cadastre.resId) + ".TXT"
            areaPath = areaPath.lowercase(Locale.ENGLISH)

            val writeFile = File(areaPath)
            if (writeFile.exists()) {
                writeFile.delete()
            }

            var dataOutStreamW: OutputStreamWriter? = null
            try {
                val fout = FileOutputStream(writeFile)
                val os = OutputStreamWriter(fout, StandardCharsets.UTF_8)
                dataOutStreamW = os
                val pw = PrintWriter(dataOutStreamW)

                for (point in pointList) {
                    // Falls back to the WGS84 wkid when there is no project model; getOrNull turns
                    // a missing column into the text "null" in the row.
                    val pointRowData = ColumnsUtil.getPointRowData(point, true, projectModel?.spatialReference
                            ?: UTMZone.WGS84.wkid, headerData)
                    // Example row: "P1,500000.0,4000000.0,12.3".
                    val itemData = point.name + "," + pointRowData.getOrNull(0) + "," + pointRowData.getOrNull(1) + "," + pointRowData.getOrNull(2)

                    pw.print(itemData + "\r\n")
                }

                fout.flush()
                os.flush()
                // Sends true on success and false after a failure; the listener only reads the
                // Boolean.
                mProgressDialog.update(true, false)
            } catch (ex: Exception) {
                if (writeFile.exists()) {
                    writeFile.delete()
                }
                Timber.e(ex)
                mProgressDialog.update(false, true)
            } finally {
                try {
                    if (dataOutStreamW != null) {
                        dataOutStreamW.close()
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }

        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {

            override fun onUpdate(passObject: Any?) {

                // The run block only ever sends Booleans, so this cast matches both outcomes.
                if (passObject as Boolean) {
                    onSuccess(areaPath, "TXT", null)
                } else {
                    AlertDialog.show(mContext, R.string.error, R.string.export_failed, CustomDialog.DialogMode.ALERT)
                }
            }
        })

        mProgressDialog.start()
    }

}
