/*
 * Imports survey points from a delimited text file into the current project through a chain of
 * dialogs. Construction reads the file at once, keeping its header line and counting the data
 * lines, then asks for a coordinate system and a delimiter. The header is split into columns, the
 * name, x, y and height columns are guessed and confirmed, and when there are more than four
 * columns the user picks extra ones to keep as custom fields. Rows are then parsed in a progress
 * dialog, projected to WGS84 and passed out through the callbacks. The header array and column
 * indices are shared state: the dialogs write them and the row parser reads them, so the steps
 * must run in that order. A companion helper asks for a name before importing a whole project.
 */
package net.ralnetra.raysurvey.files.imports

import android.content.Context
import android.net.Uri
import android.view.View
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemToggle
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.fixFileName
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import timber.log.Timber

/**
 * Starts the import flow as soon as it is constructed, so callers only create it and then wait for
 * the callbacks. When checkFileSize is false, the line-count limit is skipped. onLayerCreated
 * fires once before any row is parsed, onPointCreated fires once per parsed row, and onTerminate
 * reports whether the file failed.
 */
class ImportUtil(
    private val format: String,
    private val mUri: Uri,
    private val context: Context,
    checkFileSize: Boolean,
    private val storageManager: StorageManager,
    val onLayerCreated: (layerName: String, count: Int) -> Unit,
    val onPointCreated: (point: ModelPoint) -> Unit,
    val onTerminate: (isFileFailed: Boolean) -> Unit

) {

    /**
     * Raw header line, read once by checkAndSetFileLineNumber and split later by checkDelimiter.
     */
    private var mFirstLine: String? = null

    /**
     * Zero-based column positions. findBasicHeaders guesses them, they preselect the spinners, and
     * checkAndSetDefaultFields fixes them before any row is read.
     */
    private var xIndex: Int = 0
    private var yIndex: Int = 0
    private var zIndex: Int = 0
    private var nameIndex: Int = 0
    /**
     * Number of lines after the header, blank ones included. It is the progress maximum and the
     * count passed to onLayerCreated.
     */
    private var numLine = 0
    /**
     * Header columns after splitting on the chosen delimiter. A row must have exactly this many
     * fields to be imported.
     */
    private var headers: Array<String>? = null

    init {
        // The first dialog opens only if the file can be read and the user is not sent to the size
        // warning first.
        if (checkAndSetFileLineNumber(checkFileSize)) {
            showBaseDialog()
        }
    }

    private fun showBaseDialog() {
        // Only zones with zone >= -1 are offered, and the spinner value is the zone title that
        // readFile later turns back into a wkid.
        val tempCoordinate = UTMZone.values().filter { it.zone >= -1 }
        val coordinateArray = tempCoordinate.map { it.title }.toTypedArray()

        val coordinateIndex = UTMZone.values().indexOfFirst {
            it.wkid == storageManager.project.spatialReference
        }

        val dialog = CustomDialog(
            context,
            if (format == "CSV") R.string.csv_file_information else R.string.txt_file_information,
            R.style.ResponsiveDialogTheme,
            dialogMode = CustomDialog.DialogMode.NORMAL,
            onHelpRequest = { context.startHelpActivity("help-import-csv") })

        val inputCoordinateSystem = dialog.addItem(
            ItemSpinner(
                context.getString(R.string.coordinate_system),
                coordinateArray, coordinateIndex
            )
        )

        // Captured and changed by the toggle callback. It starts as a comma to match toggle ONE
        // being preselected, and the Next handler reads its current value when clicked.
        var delimiter = ","
        dialog.addItem(
            ItemToggle(context.getString(R.string.fields_delimiter),
                context.getString(R.string.comma),
                context.getString(R.string.semicolon),
                context.getString(R.string.hashtag),
                selectedItem = ItemToggle.ToggleButtons.ONE,
                onSelectedItem = {
                    delimiter = when (it) {
                        ItemToggle.ToggleButtons.ONE -> context.getString(R.string.comma)
                        ItemToggle.ToggleButtons.TWO -> context.getString(R.string.semicolon)
                        ItemToggle.ToggleButtons.THREE -> context.getString(R.string.hashtag)
                        else -> context.getString(R.string.comma)
                    }
                })
        )

        dialog.addItem(
            ItemButtons(context.getString(R.string.next),
                context.getString(R.string.cancel),
                listener = View.OnClickListener {
                    if (it.id == R.id.item_btn1) {
                        val coordinate =
                            (dialog.getItem(inputCoordinateSystem) as ItemSpinner?)?.selectedValue ?: ""
                        val project: ModelProject? = storageManager.project.projectModel
                        // A LOCAL system can only be converted through the project's localization
                        // result, so the flow stops here instead of failing on every row later.
                        if (coordinate == "LOCAL" && project?.localizationResult == null) {
                            toastShort(
                                context,
                                R.string.please_first_init_localization,
                                Toasty.Type.ERROR
                            )
                            return@OnClickListener
                        }

                        if (!checkDelimiter(delimiter)) {
                            return@OnClickListener
                        }
                        // Missing headers do not block the import. The warning's callback still
                        // opens column selection, where the spinners start from whatever indices
                        // were found, or 0.
                        if (!findBasicHeaders()) {
                            AlertDialog.show(
                                context,
                                R.string.warning,
                                R.string.unknown_headers,
                                CustomDialog.DialogMode.WARNING,
                                callback = {
                                    showSelectColumns(coordinate, delimiter, dialog)
                                })
                            return@OnClickListener
                        } else {
                            showSelectColumns(coordinate, delimiter, dialog)
                        }
                    } else if (it.id == R.id.item_btn2) {
                        dialog.dismiss()
                    }
                })
        )

        dialog.show()
    }

    private fun checkDelimiter(delimiter: String): Boolean {
        val line = mFirstLine
        // A first line shorter than 7 characters is treated as an invalid file before any split is
        // tried.
        if (line == null || line.length < 7) {
            toastLong(
                context,
                R.string.invalid_file_selected,
                Toasty.Type.ERROR
            )
            return false
        }
        val r = Regex(delimiter)
        // The delimiter is used as a regular expression. Trailing empty entries are dropped, so
        // "a,b,c,d," yields 4 headers, not 5.
        headers = line.split(r).dropLastWhile { it.isEmpty() }.toTypedArray()
        val size = headers?.size ?: 0
        if (size < 4) {
            toastLong(
                context,
                R.string.at_least_4columns,
                Toasty.Type.WARNING
            )
            return false
        }
        return true
    }


    /**
     * Reads the whole file once, only to store the header and count the remaining lines. It
     * returns false after showing a toast when the file is missing or unreadable, or after opening
     * the size warning when showPrompt is set and there are at least countLimit data lines.
     */
    private fun checkAndSetFileLineNumber(showPrompt: Boolean): Boolean {
        numLine = 0

        try {
            // When the path doesn't exist, rebuild it from its segments
            val path: String? = if (mUri.path == null) {
                toastLong(
                    context,
                    R.string.file_not_exist,
                    Toasty.Type.ERROR
                )
                return false
            } else if (!File(mUri.path ?: "").exists()) {
                val pathOfFile: List<String>? =
                    mUri.path?.split(*charArrayOf())
                val segments: MutableList<String> = mutableListOf()
                pathOfFile?.forEach {
                    if (it == (File(mUri.path ?: "").extension)) {
                        segments.removeAt(segments.lastIndex)
                        segments.add(".${File(mUri.path ?: "").extension}")
                    } else {
                        segments.add(it)
                        segments.add("_")
                    }
                }
                segments.joinToString("")
            } else {
                mUri.path
            }

            path?.let {
                val fileInputStream = FileInputStream(File(it))
                val reader = BufferedReader(
                    InputStreamReader(
                        fileInputStream,
                        "utf8"
                    )
                )

                mFirstLine = reader.readLine()
                // Every remaining line is counted, including blank ones that readFile later skips,
                // so the progress maximum can be larger than the number of points.
                val lines: List<String> = reader.readLines()
                numLine = lines.size
                if (showPrompt && numLine >= countLimit) {
                    showWarningDialog()
                    return false
                }
                reader.close()
            }
        } catch (ex: Exception) {
            Timber.e(ex)
            toastLong(context, R.string.invalid_file_selected, Toasty.Type.ERROR)

            return false
        }

        return true
    }

    /**
     * Choosing Yes re-reads the file with the limit check off and then continues to the first
     * dialog, so a large file is imported only after this confirmation.
     */
    private fun showWarningDialog() {
        val dialog = CustomDialog(context, R.string.warning, dialogMode = CustomDialog.DialogMode.WARNING)
        dialog.addItem(
            ItemTextView(
                context.getString(R.string.too_larg)
            )
        )

        dialog.addItem(
            ItemButtons(
                context.getString(R.string.yes), context.getString(R.string.no),
                listener = View.OnClickListener {
                    dialog.dismiss()
                    if (it.id == R.id.item_btn1) {
                        if (checkAndSetFileLineNumber(false)) {
                            showBaseDialog()
                        }
                    }
                }
            )
        )
        dialog.show()
    }


    /**
     * Lets the user confirm the four basic columns. The column indices change only after all four
     * picks are distinct. Next then goes to custom-field selection when there are more than four
     * headers, or imports straight away with no custom fields, and it closes both this dialog and
     * the first one. Back closes only this dialog, leaving the first one open.
     */
    private fun showSelectColumns(
        coordinate: String,
        delimiter: String,
        lastDialog: CustomDialog
    ) {
        val dialog = CustomDialog(
            context,
            R.string.select_basic_attr,
            R.style.ResponsiveDialogTheme,
            dialogMode = CustomDialog.DialogMode.NORMAL
        )


        val inputX = dialog.addItem(headers?.let {
            ItemSpinner(
                "Select ${if (coordinate == "") "Longitude" else if (coordinate == "LOCAL") "" else "Easting"} column",
                it,
                xIndex
            )
        })
        val inputY = dialog.addItem(headers?.let {
            ItemSpinner(
                "Select ${if (coordinate == "") "Latitude" else if (coordinate == "LOCAL") "" else "Northing"} column",
                it,
                yIndex
            )
        })
        val inputZ = dialog.addItem(headers?.let {
            ItemSpinner(
                "Select ${if (coordinate == "") "Height" else if (coordinate == "LOCAL") "" else "Height"} column",
                it, zIndex
            )
        })

        val inputName = dialog.addItem(headers?.let {
            ItemSpinner(
                "Select Name", it, nameIndex
            )
        })

        dialog.addItem(
            ItemButtons(
                context.getString(if ((headers?.size ?: 0) > 4) R.string.next else R.string.import1),
                context.getString(R.string.back),
                listener = View.OnClickListener {
                    if (it.id == R.id.item_btn1) {
                        val name = (dialog.getItem(inputName) as ItemSpinner?)?.selectedIndex ?: 0
                        val x = (dialog.getItem(inputX) as ItemSpinner?)?.selectedIndex ?: 0
                        val y = (dialog.getItem(inputY) as ItemSpinner?)?.selectedIndex ?: 0
                        val z = (dialog.getItem(inputZ) as ItemSpinner?)?.selectedIndex ?: 0

                        // On duplicate picks, the handler returns before either dialog is
                        // dismissed, so the user can correct the selection.
                        if (!checkAndSetDefaultFields(name, x, y, z)) {
                            return@OnClickListener
                        }
                        headers?.let {
                            if (it.size > 4) {
                                showSelectAttributesDialog(coordinate, delimiter)
                            } else {
                                importLayer(coordinate, delimiter, arrayListOf())

                            }
                        }
                        lastDialog.dismiss()
                    }
                    dialog.dismiss()
                })
        )
        dialog.show()
    }

    /**
     * Guesses column roles from header text, compared in lower case. The first pass gives each
     * header at most one role, checked in the order latitude, longitude, height, name, and the
     * first match for each role wins. Only if neither latitude nor longitude was found does a
     * second pass look for headers starting with "north" or "east". Example:
     * Name,Easting,Northing,Height gives name 0 and height 3 in pass one, then y 2 and x 1 in pass
     * two, and returns true. It returns true only when all four roles were found.
     */
    private fun findBasicHeaders(): Boolean {
        var xFound = false
        var yFound = false
        var zFound = false
        var nameFound = false
        headers?.forEachIndexed { index, s ->
            val header = s.lowercase(Locale.ENGLISH)
            if (!yFound && (header.contains("latitude") || header == "lat")) {
                yIndex = index
                yFound = true
            } else if (!xFound && (header.contains("longitude") || header == "lon")) {
                xIndex = index
                xFound = true
            } else if (!zFound && (header.contains("height"))) {
                zIndex = index
                zFound = true
            } else if (!nameFound && (header.startsWith("name"))) {
                nameIndex = index
                nameFound = true
            }
        }
        if (!xFound && !yFound) {
            headers?.forEachIndexed { index, s ->
                val header = s.lowercase(Locale.ENGLISH)
                if (!yFound && header.startsWith("north")) {
                    yIndex = index
                    yFound = true
                } else if (!xFound && header.startsWith("east")) {
                    xIndex = index
                    xFound = true
                }
            }
        }

        return xFound && yFound && zFound && nameFound
    }

    private fun checkAndSetDefaultFields(
        name: Int,
        x: Int,
        y: Int,
        z: Int
    ): Boolean {
        // All four picks must be distinct. For example, name 0, x 1, y 1 and z 2 collapse to three
        // set entries and are rejected.
        val set = hashSetOf(name, x, y, z)
        if (set.size != 4) {
            toastLong(
                context,
                R.string.duplicate_item_selected,
                Toasty.Type.ERROR
            )
            return false
        }
        nameIndex = name
        xIndex = x
        yIndex = y
        zIndex = z
        return true
    }

    /**
     * Item 0 is the select/deselect row, items 1 to n-2 are one checkbox per custom column in
     * header order, and the last item is the import row. Both button handlers rely on this layout
     * to reach the checkboxes by position.
     */
    private fun showSelectAttributesDialog(coordinate: String, delimiter: String) {

        val dialog = CustomDialog(
            context,
            R.string.select_custom_fields,
            R.style.ResponsiveDialogTheme,
            dialogMode = CustomDialog.DialogMode.NORMAL
        )
        dialog.addItem(ItemButtons(context.resources.getString(R.string.select_all),
            context.resources.getString(R.string.deselect_all),
            listener = { v ->
                val toCheck = v.id == R.id.item_btn1
                (1 until dialog.itemCount - 1).forEach {
                    dialog.getItem(it)?.let {
                        it as ItemCheckBox
                        it.isChecked = toCheck
                    }
                }
                dialog.notifyDataSetChanged()
            }))

        headers?.let { hs ->
            val customFields = arrayListOf<FileItem>()
            hs.forEachIndexed { index, s ->
                if (s == "symbol") {
                    // This renames the header inside the shared array, so the new name is also
                    // used for database fields and point custom-field keys.
                    hs[index] = "Symbol_Quickcode"
                }
                // Basic columns are kept as non-custom and selected, and never get a checkbox.
                // Headers rejected by Validator.isValidField are recorded but can never be
                // selected.
                if (index == xIndex || index == yIndex || index == zIndex || index == nameIndex) {
                    customFields.add(FileItem(index, hs[index], false, true))
                } else if (Validator.isValidField(hs[index])) {
                    dialog.addItem(
                        ItemCheckBox(
                            hs[index],
                        )
                    )
                    customFields.add(FileItem(index, hs[index], true, false))
                } else {
                    customFields.add(FileItem(index, hs[index], false, false))
                }
            }

            dialog.addItem(
                ItemButtons(
                    context.getString(R.string.import1),
                    context.getString(R.string.cancel),
                    listener = View.OnClickListener { vBtn ->
                        if (vBtn.id == R.id.item_btn1) {
                            val itemCount = dialog.itemCount
                            // The custom entries are in the same order as the checkboxes, so
                            // checkbox item k sets the selection of entry k-1. Only these custom
                            // entries reach importLayer.
                            val selectedFields = customFields.filter {
                                it.isCustomField
                            }.toMutableList()
                            (1 until itemCount - 1).forEach {
                                val checkbox = dialog.getItem(it) as ItemCheckBox?
                                selectedFields[it - 1].isSelected = checkbox?.isChecked ?: false
                            }

                            importLayer(coordinate, delimiter, selectedFields)
                        }
                        dialog.dismiss()
                    })
            )
            dialog.show()
        }
    }

    /**
     * Runs readFile through a progress dialog and maps each update object to a callback. null
     * means the fields are ready, so onLayerCreated gets the coordinate title and numLine. A
     * ModelPoint is passed on to onPointCreated. The string "finish" means success. Any other
     * value is shown as an error and ends the import as failed.
     */
    private fun importLayer(
        coordinate: String,
        delimiter: String,
        customFields: List<FileItem>
    ) {
        val progressDialog = CustomProgressDialog(context)
        progressDialog.setMax(numLine)
        progressDialog.setTitle(context.getString(R.string.load_data_from_file))

        progressDialog.setRun {
            readFile(progressDialog, delimiter, coordinate, customFields)
        }

        progressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
            override fun onUpdate(passObject: Any?) {
                if (passObject == null) {
                    onLayerCreated(
                        coordinate,
                        numLine
                    )

                } else if (passObject is ModelPoint) {
                    onPointCreated(
                        passObject
                    )
                } else if (passObject == "finish") {
                    onTerminate(
                        false
                    )
                } else {
                    showToast(context, "" + passObject, Toasty.Type.ERROR)
                    onTerminate(
                        true
                    )
                }
            }
        })
        progressDialog.start()
    }

    /**
     * Streams the data rows after the header. It first registers any new custom fields, sending
     * null on success, then parses each non-blank row into a point and sends it. It stops at the
     * first row whose field count differs from the header or that cannot be converted, and reports
     * that row's file line number. "finish" is sent only when the loop reached the end of the
     * file.
     */
    private fun readFile(
        progressDialog: CustomProgressDialog,
        delimiter: String,
        coordinate: String?,
        customFields: List<FileItem>
    ) {

        var modelPoint: ModelPoint?


        val modelProject = storageManager.project.projectModel
        // The chosen title is turned back into a spatial reference id. The WGS84 wkid is used when
        // no id results.
        val mSpatialReference =
            coordinate?.let { UTMZone.findIdByTitle(it) } ?: UTMZone.WGS84.wkid

        val date = StringFormatUtils.getCurrentDateUS()
        var count = 1
        try {
            // When the path doesn't exist, rebuild it from its segments
            val path: String? = if (mUri.path == null) {
                progressDialog.update(context.getString(R.string.file_not_exist), false)
                return
            } else if (!File(mUri.path ?: "").exists()) {
                val pathOfFile: List<String>? =
                    mUri.path?.split(*charArrayOf())
                val segments: MutableList<String> = mutableListOf()
                pathOfFile?.forEach {
                    if (it == (File(mUri.path ?: "").extension)) {
                        segments.removeAt(segments.lastIndex)
                        segments.add(".${File(mUri.path ?: "").extension}")
                    } else {
                        segments.add(it)
                        segments.add("_")
                    }
                }
                segments.joinToString("")
            } else {
                mUri.path
            }
            path?.let { it ->
                val sc = FileInputStream(File(it))
                val r = BufferedReader(InputStreamReader(sc, "utf8"))
                var line: String?
                // Skip the header line
                r.readLine()
                count = 2

                line = r.readLine()

                if (prepareDatabaseFields(customFields)) {
                    progressDialog.update(null, false)
                } else {
                    progressDialog.update(context.getString(R.string.invalid_attribute_found), false)
                    r.close()
                    return
                }
                while (line != null) {
                    if (line.isEmpty()) {
                        line = r.readLine()
                        count++
                        continue
                    }
                    // Unlike the header split, trailing empty fields are kept here, so the raw
                    // field count must equal the header count exactly.
                    val str = line.split(Regex(delimiter)).toTypedArray()

                    if (str.size != headers?.size) {
                        progressDialog
                            .update(
                                context.getString(
                                    R.string.line_x_not_matched,
                                    count
                                ), false
                            )
                        break
                    }
                    // With no project model there is no point, and the row is reported as invalid
                    // input.
                    modelPoint = modelProject?.let {
                        createPoint(
                            str,
                            date,
                            mSpatialReference,
                            customFields,
                            coordinate == UTMZone.LOCAL.title,
                            it
                        )
                    }

                    if (modelPoint != null) {
                        progressDialog.update(modelPoint, true)
                    } else {
                        progressDialog.update(
                            context.getString(
                                R.string.invalid_input_at_line_x,
                                count
                            ), false
                        )
                        break
                    }
                    count++
                    line = r.readLine()
                }
                r.close()

                if (line == null) {
                    progressDialog.update("finish", true)
                }
            }
        } catch (e: Exception) {
            // Any exception during reading is reported against the row being processed when it was
            // thrown.
            progressDialog.update(
                context.getString(
                    R.string.invalid_input_at_line_x,
                    count
                ), false
            )
            Timber.e(e)
        }
    }

    /**
     * Creates a project custom field for each selected column whose header matches no existing
     * point field, ignoring case, and stores the name in lower case. Returns false as soon as the
     * project refuses one. Fields created before that refusal stay in place.
     */
    private fun prepareDatabaseFields(
        customFields: List<FileItem>
    ): Boolean {
        val canonicalFieldNames = storageManager.project.allPointFields
        run {
            val newCustomFields = mutableListOf<String>()
            customFields.forEach { field ->
                if (field.isSelected) {
                    headers?.let { hs ->
                        if (canonicalFieldNames.none { possibleProperField ->
                                possibleProperField.lowercase(Locale.ENGLISH)
                                    .equals(hs[field.index].lowercase(Locale.ENGLISH), true)
                            }) {
                            newCustomFields.add(hs[field.index].lowercase(Locale.ENGLISH))
                        }
                    }
                }
            }
            newCustomFields.forEach {
                if (!storageManager.project.setCustomPointFields(
                        ModelCustomField(
                            -1L,
                            it,
                            "Imported custom field from csv.",
                            null
                        )
                    )
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Builds one imported point from a row's fields. For LOCAL, the x/y values are local
     * coordinates: they are turned into UTM through the project's localization result, projected
     * from the project's spatial reference to WGS84, and the height is converted from local
     * height. Otherwise x/y are projected from the chosen reference to WGS84 and the height is
     * stored as given. Selected custom columns are stored under their header text. Any parse or
     * projection error gives null, which the caller reports as invalid input.
     */
    private fun createPoint(
        str: Array<String>,
        date: String,
        mSpatialReference: Int,
        customFields: List<FileItem>,
        isLocalization: Boolean,
        modelProject: ModelProject
    ): ModelPoint? {
        return try {
            val modelPoint = ModelPoint(PointClass.IMPORT)
            modelPoint.name = str[nameIndex]
            modelPoint.date = date
            if (isLocalization && modelProject.localizationResult != null) {
                val utm = LocalizationUtil.getUTMFromLocalPosition(
                    str[xIndex].toDouble(),
                    str[yIndex].toDouble(),
                    modelProject.localizationResult
                )

                val point = MapUtils().project(
                    utm.first,
                    utm.second,
                    modelProject.spatialReference,
                    UTMZone.WGS84.wkid
                )
                modelPoint.lon = point.x
                modelPoint.lat = point.y
                modelPoint.height = LocalizationUtil.getUTMHeightFromLocalHeight(
                    str[zIndex].toDouble(),
                    modelProject
                )
            } else {
                val point = MapUtils().project(
                    str[xIndex].toDouble(),
                    str[yIndex].toDouble(),
                    mSpatialReference, UTMZone.WGS84.wkid
                )
                modelPoint.lon = point.x
                modelPoint.lat = point.y
                modelPoint.height = str[zIndex].toDouble()
            }

            for (i in customFields.indices) {
                if (customFields[i].isSelected) {
                    headers?.let { hs ->
                        modelPoint.customFields[hs[customFields[i].index]] =
                            str[customFields[i].index]
                    }
                }

            }

            modelPoint
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * One header column in the custom-field step. isCustomField marks columns shown as checkboxes,
     * and isSelected marks those whose values are copied into each point.
     */
    data class FileItem(
        val index: Int,
        val title: String,
        val isCustomField: Boolean,
        var isSelected: Boolean
    )

    companion object {
        /**
         * Number of data lines at which the size warning is shown.
         */
        private const val countLimit = 5000
        /**
         * Asks for a project name before importing the project at srcPath. The name is prefilled
         * from the file name passed through fixFileName. It must pass Validator.isProjectNameValid
         * and must not exactly equal an existing project name. The existing names are read once,
         * when the dialog is built. On a rejected name the dialog stays open; otherwise
         * StorageManager.importProject runs and the dialog closes.
         */
        fun showImportProjectDialog(
            context: Context,
            srcPath: String,
            onSuccess: () -> Unit,
        ) {
            val dialog = CustomDialog(
                context,
                R.string.import_project,
                R.style.ResponsiveDialogTheme,
                dialogMode = CustomDialog.DialogMode.NORMAL
            )
            val etv = ItemTrimmedEditText(
                context.getString(R.string.project_name),
                fixFileName(FileUtil.getNameFromPath(srcPath))
            )
            val listOfProjectNames = FileUtil.getListOfProjectNames(context)
            val btns = ItemButtons(context.getString(R.string.import1),
                context.getString(R.string.cancel),
                listener = View.OnClickListener {
                    if (it.id == R.id.item_btn1) {
                        if (!Validator.isProjectNameValid(etv.text)) {
                            toastLong(
                                context,
                                R.string.invalid_name,
                                Toasty.Type.ERROR
                            )
                            return@OnClickListener
                        }
                        for (name in listOfProjectNames) {
                            if (etv.text == name) {
                                toastLong(
                                    context,
                                    R.string.project_name_already_exists,
                                    Toasty.Type.ERROR
                                )
                                return@OnClickListener
                            }
                        }
                        StorageManager.importProject(context, srcPath, etv.text, onSuccess)
                    }
                    dialog.dismiss()
                })

            dialog.addItem(etv)
            dialog.addItem(btns)
            dialog.show()
        }
    }

}
