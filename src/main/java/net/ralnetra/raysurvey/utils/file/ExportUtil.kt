/*
 * Builds the export dialogs for a project's point, polyline or polygon layer and writes that layer
 * to a file in CSV, DXF, KML, GeoJSON or TXT form. showExportLayerDialog collects the file name,
 * format, column template, DXF dimension and the modified-coordinates choice. Its Export button
 * goes straight to startExport, or first through showModifiedSetting when modified coordinates are
 * checked. startExport resolves the template and hands plain values to doExport, which runs
 * exportToFile inside a non-cancelable progress dialog and reports the outcome through that
 * dialog's update listener. The format picked in the first dialog is kept in the selectedFormat
 * field, which exportToFile and the success message both read later.
 */
package net.ralnetra.raysurvey.utils.file

import android.content.Context
import android.view.View

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.Locale

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemAutoComplete
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.utils.file.formats.CsvUtil
import net.ralnetra.raysurvey.utils.file.formats.DxfUtils
import net.ralnetra.raysurvey.utils.file.formats.GeoJsonUtil
import net.ralnetra.raysurvey.utils.file.formats.KmlUtil

import timber.log.Timber

/**
 * Holds the context and storage manager used by every dialog and export it starts; one instance
 * keeps a single selectedFormat, so exports started from the same instance share that value.
 */
class ExportUtil(private val mContext: Context, private val storageManager: StorageManager) {

    /**
     * Order matters: index 0 is the default, and the non-point list is built by dropping the first
     * and last entries, so DXF sits at index 0 for polylines and polygons and at index 1 for
     * points.
     */
    private val formats = arrayListOf("CSV", "DXF", "KML", "GEOJSON", "TXT")
    /**
     * Null until showExportLayerDialog runs; from then on it holds an entry of the list shown in
     * that dialog, set to the first entry on opening and updated by the format spinner.
     */
    private var selectedFormat: String? = null

    /**
     * Chooses which column editor, file-name suffix and writer variant are used for the export.
     */
    enum class GeometryType {
        POINT, POLYLINE, POLYGON
    }

    /**
     * Shows the main export dialog. filterByName, filterByClass, sortBy and selectedItems are not
     * used here and are passed on unchanged to the writers; fileName only prefills the name field.
     * The DXF dimension spinner and the modified-coordinates checkbox are added only when
     * showModifyItem is true, and the modified-settings step can only be reached in that case.
     */
    fun showExportLayerDialog(
        geoType: GeometryType,
        filterByName: String,
        filterByClass: PointClass?,
        sortBy: Int,
        selectedItems: List<Long>,
        showModifyItem: Boolean,
        fileName: String
    ) {
        val dialog = CustomDialog(
            mContext,
            R.string.export_data,
            R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL,
            onClickHelp = {
                startHelpActivity(mContext, "help-export")
            })

        // Example: for POINT the spinner offers CSV, DXF, KML, GEOJSON, TXT; for the other types
        // subList(1, 5) gives DXF, KML, GEOJSON, TXT, and removing the last index leaves DXF, KML,
        // GEOJSON.
        val formats1 = if (geoType == GeometryType.POINT) {
            formats.toTypedArray()
        } else {
            // CSV and TXT are only offered for point layers
            val layerFormats = formats.subList(1, formats.size).toMutableList()
            layerFormats.removeAt(layerFormats.lastIndex)
            layerFormats.toTypedArray()
        }
        // Resets the shared field so it matches the spinner's initial selection even if an earlier
        // dialog left a different value.
        selectedFormat = formats1[0]
        // Index 0 is 3D; startExport turns selectedIndex == 0 into is3D.
        val dxfTypes = arrayOf("3D", "2D")
        val dxfFormatItem = ItemSpinner(mContext.getString(R.string.dxf_config), dxfTypes)
        // Starts enabled only for polylines and polygons because their first format, already
        // selected, is DXF.
        dxfFormatItem.isEnabled = geoType != GeometryType.POINT
        val sp = ItemSpinner(mContext.getString(R.string.select_format), formats1)
        sp.setListener { i, _ ->
            selectedFormat = formats1[i]
            // Keeps the dimension spinner usable only while DXF is selected: DXF is index 1 in the
            // point list and index 0 in the shorter list.
            dxfFormatItem.isEnabled = if (geoType == GeometryType.POINT) i == 1 else i == 0
            dialog.notifyDataSetChanged()
        }

        val listOfTemplates = ColumnsUtil.getAllTemplateNames()
        // When getAllTemplateNames returns null, tps is null: edit finds no selection, delete
        // shows its error toast, and startExport later returns without exporting.
        val tps = if (listOfTemplates != null) {
            ItemSpinner(mContext.getString(R.string.select_template), listOfTemplates.toTypedArray())
        } else {
            null
        }

        val btnTemplate = ItemButtons(
            mContext.getString(R.string.edit),
            mContext.getString(R.string.new1),
            mContext.getString(R.string.delete)
        ) {
            // The three buttons are edit, duplicate and delete, all acting on the template
            // currently chosen in tps.
            when (it.id) {
                R.id.item_btn1 -> {
                    // Edit does nothing when no template is selected or getTemplate finds none;
                    // otherwise it opens the column editor matching the layer geometry, on the
                    // dialog's own context.
                    tps?.selectedValue?.let { temName ->
                        ColumnsUtil.getTemplate(temName)?.let { template ->
                            when (geoType) {
                                GeometryType.POINT -> ColumnsUtil.showEditPointColumnsDialog(
                                    dialog.context, template
                                )

                                GeometryType.POLYLINE -> ColumnsUtil.showEditPolylineColumnsDialog(
                                    dialog.context,
                                    template
                                )

                                GeometryType.POLYGON -> ColumnsUtil.showEditPolygonColumnsDialog(
                                    dialog.context, template
                                )
                            }
                        }
                    }
                }
                // duplicate:
                R.id.item_btn2 -> {
                    ColumnsUtil.showDuplicateTemplateDialog(
                        mContext,
                        tps?.selectedValue
                    ) {
                        // The callback's argument is looked up in the freshly loaded name list, so
                        // the spinner is reloaded first and then moved to that entry.
                        ColumnsUtil.getAllTemplateNames()?.let { allTemplateNames ->
                            tps?.setStrings(allTemplateNames.toTypedArray())
                            tps?.setSelectedIndex(allTemplateNames.indexOf(it))
                            dialog.adapter.notifyDataSetChanged()
                        }
                    }
                }
                // delete:
                R.id.item_btn3 -> {
                    // deleted is null when there is no spinner or nothing is selected, and that
                    // case falls into the error branch just like a refused deletion.
                    val deleted = tps?.selectedValue?.let { it1 -> ColumnsUtil.deleteTemplate(it1) }
                    if (deleted == true) {
                        // The list is reloaded after a deletion but no selected index is set here;
                        // if getAllTemplateNames returns null, neither the refresh nor the success
                        // toast happens.
                        val templateNames = ColumnsUtil.getAllTemplateNames()
                        templateNames?.let { itt ->
                            tps?.setStrings(itt.toTypedArray())
                            dialog.adapter.notifyDataSetChanged()
                            toastShort(mContext, R.string.deleted_success, Toasty.Type.SUCCESS)
                        }
                    } else {
                        toastShort(mContext, R.string.can_not_delete_item, Toasty.Type.ERROR)
                    }
                }
            }
        }
        val fileNameItem = ItemEditText(mContext.getString(R.string.file_name), fileName)
        val modifyItem = ItemCheckBox(
            mContext.getString(R.string.modified_coordinates),
            mContext.getString(R.string.modified_caption),
            false
        ) { _, isChecked ->
            if (isChecked) {
                // Example: 'site' becomes 'site-modified' when checked; unchecking removes every
                // '-modified' in the text, giving 'site' again. The suffix is applied to whatever
                // the field holds at that moment, so edits typed in between are kept.
                fileNameItem.text = "${fileNameItem.text}-modified"
            } else {
                fileNameItem.text = fileNameItem.text.replace("-modified", "")
            }
            dialog.notifyDataSetChanged()
        }

        val item = ItemButtons(
            mContext.getString(R.string.export1),
            mContext.getString(R.string.cancel)
        ) {
            // An empty name on Export shows a warning and leaves the dialog open; Cancel has an id
            // other than item_btn1, skips both the check and the when, and only dismisses.
            if (it.id == R.id.item_btn1 && fileNameItem.text.isEmpty()) {
                toastShort(mContext, R.string.please_insert_valid_value, Toasty.Type.WARNING)
            } else {
                when (it.id) {
                    R.id.item_btn1 -> {
                        // The checkbox only counts when it was added to the dialog; otherwise
                        // Export goes straight to startExport.
                        if (showModifyItem && modifyItem.isChecked) {
                            showModifiedSetting(
                                mContext,
                                tps,
                                geoType,
                                filterByName,
                                filterByClass,
                                sortBy,
                                selectedItems,
                                modifyItem,
                                fileNameItem,
                                dxfFormatItem
                            )
                        } else {
                            startExport(
                                tps, geoType, filterByName, filterByClass, sortBy,
                                selectedItems, modifyItem, fileNameItem, dxfFormatItem
                            )
                        }
                    }
                }
                // The export dialog closes as soon as the export or the modified-settings dialog
                // starts, and also on Cancel.
                dialog.dismiss()
            }
        }
        // Items appear in insertion order: name, format, the optional DXF and modify rows,
        // template spinner, template buttons, then Export and Cancel.
        dialog.addItem(fileNameItem)
        dialog.addItem(sp)
        if (showModifyItem) {
            dialog.addItem(dxfFormatItem)
            dialog.addItem(modifyItem)
        }
        dialog.addItem(tps)
        dialog.addItem(btnTemplate)
        dialog.addItem(item)
        dialog.show()
    }

    /**
     * Asks how the modified coordinates should be computed, then calls startExport with the chosen
     * reference point. The first dialog's items are passed through, so their values are read when
     * Start is pressed, not when this dialog opens.
     */
    private fun showModifiedSetting(
        context: Context,
        tp: ItemSpinner?,
        geoType: GeometryType,
        filterByName: String,
        filterByClass: PointClass?,
        sortBy: Int,
        selectedItems: List<Long>,
        modifyItem: ItemCheckBox,
        fileNameItem: ItemEditText,
        dxfFormatItem: ItemSpinner
    ) {
        val dialog = CustomDialog(
            context,
            R.string.modified_setting,
            R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL
        )
        // Index 0 is the average mode, which needs no point; index 1 uses a point picked by name.
        val calMode = arrayOf(
            context.getString(R.string.average_point),
            context.getString(R.string.selected_point)
        )

        // Points are loaded once when the dialog opens; the suggestions and the name lookup on
        // Start both use this same list.
        val allPoints = storageManager.project.selectAllPoints()
        val selectPoint =
            ItemAutoComplete(mContext.getString(R.string.select_point), mContext).apply {
                setDataList(allPoints.map { it.name }.toTypedArray())
                isEnabled = false
            }

        // Switching mode clears the typed name, so a name entered in selected-point mode is not
        // kept after switching away and back.
        val calItem = ItemSpinner(mContext.getString(R.string.calculate_mode), calMode, 0) { i, _ ->
            selectPoint.isEnabled = i != 0
            selectPoint.text = ""
            dialog.notifyDataSetChanged()
        }

        dialog.addItem(calItem)
        dialog.addItem(selectPoint)
        dialog.addItem(
            ItemButtons(
                context.getString(R.string.start),
                View.OnClickListener {
                    var selectedPoint: ModelPoint? = null
                    // In selected-point mode the typed text must match a point name exactly; the
                    // first match wins when names repeat, and no match shows a warning and returns
                    // before dismiss, so the dialog stays open.
                    if (calItem.selectedIndex != 0) {
                        val selectedPointName = selectPoint.text
                        selectedPoint = allPoints.find { m -> m.name == selectedPointName }
                        if (selectedPoint == null) {
                            toastShort(context, R.string.please_select_point, Toasty.Type.WARNING)
                            return@OnClickListener
                        }
                    }
                    // selectedPoint stays null in average mode; the writers receive it as
                    // modelPoint.
                    startExport(
                        tp,
                        geoType,
                        filterByName,
                        filterByClass,
                        sortBy,
                        selectedItems,
                        modifyItem,
                        fileNameItem,
                        dxfFormatItem,
                        selectedPoint
                    )
                    dialog.dismiss()
                }
            )
        )
        dialog.show()
    }

    /**
     * Reads the dialog items and passes plain values to doExport. It returns without exporting or
     * any message when there is no template spinner, no selected name, or getTemplate finds
     * nothing; by then the export dialog has already been dismissed.
     */
    private fun startExport(
        tp: ItemSpinner?,
        geoType: GeometryType,
        filterByName: String,
        filterByClass: PointClass?,
        sortBy: Int,
        selectedItems: List<Long>,
        modifyItem: ItemCheckBox,
        fileNameItem: ItemEditText,
        dxfFormatItem: ItemSpinner,
        selectedPoint: ModelPoint? = null
    ) {
        val templateName = tp?.selectedValue ?: return
        val template = ColumnsUtil.getTemplate(templateName) ?: return
        // is3D is true when the DXF spinner is at index 0, the '3D' entry; only the DXF writer
        // receives it.
        doExport(
            template,
            geoType,
            filterByName,
            filterByClass,
            sortBy,
            selectedItems,
            modifyItem.isChecked,
            fileNameItem.text,
            dxfFormatItem.selectedIndex == 0,
            selectedPoint
        )
    }

    /**
     * Runs the export under a progress dialog that cannot be cancelled. The run block produces a
     * (result, success) pair and hands it to update; onUpdate then shows either a success toast,
     * plus a result dialog when a ModifiedResult came back, or an error alert.
     */
    private fun doExport(
        template: ModelColumnsTemplate,
        geoType: GeometryType,
        filterByName: String,
        filterByClass: PointClass?,
        sortBy: Int,
        selectedItems: List<Long>,
        modifyItem: Boolean,
        fileName: String,
        is3D: Boolean,
        modelPoint: ModelPoint?
    ) {
        val projectModel = storageManager.project.projectModel
        val dialog = CustomProgressDialog(mContext)
        dialog.setCancelable(false)
        dialog.setRun {

            // Starts as a failure, so a project with no projectModel ends in the export-failed
            // alert without any file being written.
            var pair = Pair<Corrections.ModifiedResult?, Boolean>(null, false)
            projectModel?.let { model ->
                pair = exportToFile(
                    model,
                    dialog,
                    template,
                    geoType,
                    filterByName,
                    filterByClass,
                    sortBy,
                    selectedItems,
                    modifyItem,
                    fileName,
                    is3D,
                    modelPoint
                )
            }
            // The pair reaches onUpdate below, where all user feedback for the export is built.
            dialog.update(pair, false)
        }
        dialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
            override fun onUpdate(passObject: Any?) {
                if (passObject == null) return
                passObject as Pair<*, *>
                // second holds a Boolean; converting it through its string gives true only for
                // 'true'.
                if (passObject.second.toString().toBoolean()) {
                    // The format name in the message is read from the shared field when the update
                    // arrives.
                    toastLong(
                        mContext, String.format(
                            mContext.getString(R.string.exported_successfully), selectedFormat
                        ), Toasty.Type.SUCCESS
                    )
                    // first is non-null only when the CSV or TXT writer returned a ModifiedResult;
                    // no other branch of exportToFile sets it.
                    passObject.first?.let {
                        val result = it as Corrections.ModifiedResult
                        val resultDialog =
                            CustomDialog(mContext, R.string.modify_result, mode = CustomDialog.DialogMode.SUCCESS)
                        // isAverage only switches the labels between average and reference-point
                        // wording; the same avgX, avgY and avgScale fields are shown in both
                        // cases.
                        val xTitle = if (result.isAverage) {
                            mContext.getString(R.string.avg_x)
                        } else {
                            mContext.getString(R.string.reference_point_x)
                        }
                        resultDialog.addItem(ItemTextView(xTitle, result.avgX.toString(), true, false))

                        val yTitle = if (result.isAverage) {
                            mContext.getString(R.string.avg_y)
                        } else {
                            mContext.getString(R.string.reference_point_y)
                        }
                        resultDialog.addItem(ItemTextView(yTitle, result.avgY.toString(), true, false))
                        val avgScale = if (result.isAverage) {
                            mContext.getString(R.string.avg_scale_factor)
                        } else {
                            mContext.getString(R.string.reference_point_scale)
                        }
                        resultDialog.addItem(ItemTextView(avgScale, result.avgScale.toString(), true, false))
                        resultDialog.addItem(ItemButtons(mContext.getString(R.string.ok),
                            View.OnClickListener {
                                resultDialog.dismiss()
                            }))
                        resultDialog.show()
                    }
                } else {
                    AlertDialog.show(
                        mContext,
                        R.string.error,
                        R.string.export_failed,
                        CustomDialog.DialogMode.ALERT
                    )
                }
            }
        })
        dialog.start()
    }

    /**
     * Writes the file and returns the ModifiedResult from the CSV or TXT writer, null otherwise,
     * together with a success flag. Any exception while opening or writing deletes the partial
     * file and makes the flag false.
     */
    private fun exportToFile(
        project: ModelProject,
        dialog: CustomProgressDialog,
        template: ModelColumnsTemplate,
        geoType: GeometryType,
        filterByName: String,
        filterByClass: PointClass?,
        sortBy: Int,
        selectedItems: List<Long>,
        modifyItem: Boolean,
        fileName: String,
        is3D: Boolean,
        modelPoint: ModelPoint?,
    ): Pair<Corrections.ModifiedResult?, Boolean> {
        var isSuccess = true
        var result: Corrections.ModifiedResult? = null
        // Example: fileName 'site', POLYLINE and KML give EXPORT_PATH + 'site-polylines.kml'; the
        // polygon suffix is singular.
        val fileNameTemp = FileUtil.EXPORT_PATH +
                fileName +
                when (geoType) {
                    GeometryType.POINT -> "-points"
                    GeometryType.POLYLINE -> "-polylines"
                    GeometryType.POLYGON -> "-polygon"
                }
        // Locale.ENGLISH keeps the extension independent of the device language.
        val file = File("$fileNameTemp.${selectedFormat?.lowercase(Locale.ENGLISH)}")
        // An existing file of the same name is removed first, so each export replaces earlier
        // output.
        if (file.exists()) {
            file.delete()
        }

        var outputStreamWriter: OutputStreamWriter? = null
        try {
            // The stream is opened before the format is checked, so the file is created for every
            // format, DXF included.
            val fos = FileOutputStream(file)
            outputStreamWriter =
                OutputStreamWriter(
                    fos,
                    StandardCharsets.UTF_8
                )
            when (selectedFormat) {
                "CSV" -> {
                    val csvResult = CsvUtil.createPointLayerFile(
                        project, outputStreamWriter, dialog,
                        template, filterByName, filterByClass, sortBy, selectedItems, modifyItem,
                        modelPoint, storageManager
                    )
                    result = csvResult
                }

                "DXF" -> {
                    // DXF does not use outputStreamWriter; DxfUtils receives the File itself with
                    // the geometry type, and gets no template.
                    val dxf = DxfUtils(geoType, file, dialog, storageManager)
                    dxf.createDxfFile(filterByName, filterByClass, sortBy, selectedItems, is3D)
                }

                "KML" -> {
                    // Point layers use the point writer with filterByClass; polylines and polygons
                    // share createMultipointLayerFile, told apart by the int argument 0 or 1, and
                    // get no class filter or modify data.
                    when (geoType) {
                        GeometryType.POINT ->
                            KmlUtil.createPointLayerFile(
                                project,
                                outputStreamWriter,
                                dialog,
                                template,
                                filterByName,
                                filterByClass,
                                sortBy,
                                selectedItems,
                                storageManager
                            )

                        GeometryType.POLYLINE ->
                            KmlUtil.createMultipointLayerFile(
                                project,
                                outputStreamWriter,
                                dialog,
                                template,
                                0,
                                filterByName,
                                sortBy,
                                selectedItems,
                                storageManager
                            )

                        GeometryType.POLYGON ->
                            KmlUtil.createMultipointLayerFile(
                                project,
                                outputStreamWriter,
                                dialog,
                                template,
                                1,
                                filterByName,
                                sortBy,
                                selectedItems,
                                storageManager
                            )
                    }
                }


                "TXT" -> {
                    // Same call and arguments as CSV, so TXT output differs from CSV only by the
                    // file extension chosen above.
                    result = CsvUtil.createPointLayerFile(
                        project, outputStreamWriter, dialog,
                        template, filterByName, filterByClass, sortBy, selectedItems, modifyItem,
                        modelPoint, storageManager
                    )
                }

                "GEOJSON" -> {
                    // Dispatched the same way as KML: 0 for polylines, 1 for polygons, class
                    // filter only for points.
                    when (geoType) {
                        GeometryType.POINT ->
                            GeoJsonUtil.createPointLayerFile(
                                project,
                                outputStreamWriter,
                                dialog,
                                template,
                                filterByName,
                                filterByClass,
                                sortBy,
                                selectedItems,
                                storageManager
                            )

                        GeometryType.POLYLINE ->
                            GeoJsonUtil.createMultipointLayerFile(
                                project,
                                outputStreamWriter,
                                dialog,
                                template,
                                0,
                                filterByName,
                                sortBy,
                                selectedItems,
                                storageManager
                            )

                        GeometryType.POLYGON ->
                            GeoJsonUtil.createMultipointLayerFile(
                                project,
                                outputStreamWriter,
                                dialog,
                                template,
                                1,
                                filterByName,
                                sortBy,
                                selectedItems,
                                storageManager
                            )
                    }
                }
                else -> {}
            }
            fos.flush()
            // The writer's flush pushes its encoded text into fos; close in finally flushes again
            // and closes fos along with it.
            outputStreamWriter.flush()
        } catch (f: Exception) {
            // A failure midway leaves no partial file behind; the exception is logged and the
            // caller sees false.
            if (file.exists()) {
                file.delete()
            }
            Timber.e(f)
            isSuccess = false
        } finally {
            try {
                // Null when FileOutputStream or the writer could not be created; an error while
                // closing is only logged and does not change isSuccess.
                outputStreamWriter?.close()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        // result is set only by the CSV and TXT branches, so it is null for DXF, KML and GeoJSON.
        return Pair(result, isSuccess)
    }
}
