/*
 * Imports point data from a delimited text file into the current project through a chain of
 * dialogs, and also offers a dialog for importing a whole project from a path. Construction reads
 * the header line and counts the remaining lines. The user then picks a delimiter and a coordinate
 * system, confirms which columns hold X, Y, Z and name, and can pick extra columns to store as
 * custom point fields. The shared header array and the four column indices carry these choices
 * from dialog to dialog and into parsing. A progress dialog runs readFile, which reports layer
 * creation, each point, and success or failure through the three constructor callbacks.
 */
package net.ralnetra.raysurvey.utils.file

import android.content.Context
import android.net.Uri
import android.view.View
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import kotlin.io.extension
import kotlin.io.readLines
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.views.ItemTrimmedEditText
import timber.log.Timber

/**
 * Building an instance starts the whole import flow; the callbacks are invoked from the progress
 * dialog's update listener while the file is read.
 */
class ImportUtil(
        private val mUri: Uri,
        private val context: Context,
        checkFileSize: Boolean,
        val currentZoneId: Int,
        private val storageManager: StorageManager,
        val onLayerCreated: (layerName: String, layerCount: Int) -> Unit,
        val onPointCreated: (point: ModelPoint) -> Unit,
        val onTerminate: (error: Boolean) -> Unit
) {

    /**
     * Raw first line of the file, which is the header row; checkDelimiter splits it into headers.
     */
    private var mFirstLine: String? = null
    private var headers: Array<String>? = null
    /**
     * Number of lines after the header, empty ones included; it becomes the progress maximum and
     * is passed to onLayerCreated.
     */
    private var numLine: Int = 0
    /**
     * Column positions into headers for name, X, Y and Z; they stay 0 until findBasicHeaders or
     * checkAndSetDefaultFields sets them.
     */
    private var nameIndex: Int = 0
    private var xIndex: Int = 0
    private var yIndex: Int = 0
    private var zIndex: Int = 0

    init {
        // The first dialog opens only if the file was read and, when size checking is on, has
        // fewer than countLimit data lines; otherwise a toast or the size warning takes over.
        if (checkAndSetFileLineNumber(checkFileSize)) {
            showBaseDialog()
        }
    }

    private fun showBaseDialog() {
        // Only zones whose zone number is at least -1 are offered, and the spinner returns the
        // zone title, which readFile later maps back to an id.
        val coordinates = UTMZone.values().filter { it.zone >= -1 }.map { it.title }.toTypedArray()
        // Looks up the preselected position by matching currentZoneId against the ids of the
        // UTMZone values.
        val currentZoneIndex = UTMZone.values().indexOfFirst { it.id == currentZoneId }
        val dialog = CustomDialog(
                context,
                R.string.csv_file_information,
                R.style.ResponsiveDialogTheme,
                mode = CustomDialog.DialogMode.NORMAL
        )
        val addItem = dialog.addItem(
                ItemSpinner(
                        context.getString(R.string.fields_delimiter),
                        delimiters
                )
        )
        val addItem1 = dialog.addItem(
                ItemSpinner(
                        context.getString(R.string.coordinate_system),
                        coordinates,
                        currentZoneIndex
                )
        )
        dialog.addItem(
                ItemButtons(
                        context.getString(R.string.next),
                        context.getString(R.string.cancel),
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                if (v.id == R.id.item_btn1) {
                                    val delimiter = (dialog.getItem(addItem) as ItemSpinner?)?.selectedValue ?: ""
                                    val coordinate = (dialog.getItem(addItem1) as ItemSpinner?)?.selectedValue ?: ""
                                    // Splitting the header must succeed before detection, because
                                    // findBasicHeaders works on headers.
                                    if (!checkDelimiter(delimiter)) return
                                    // When automatic detection misses any of the four roles, a
                                    // warning is shown first and column selection opens only after
                                    // it is acknowledged; the user can still assign the columns by
                                    // hand.
                                    if (!findBasicHeaders()){
                                        AlertDialog.show(context,R.string.warning,R.string.unknown_headers, CustomDialog.DialogMode.WARNING,object :View.OnClickListener{
                                            override fun onClick(v: View?) {
                                                showSelectColumns(coordinate, delimiter, dialog)
                                            }
                                        })
                                        return
                                    }
                                    // This dialog stays open so Back in the column dialog returns
                                    // to it; the column dialog dismisses it once the import
                                    // continues.
                                    showSelectColumns(coordinate, delimiter, dialog)
                                } else if (v.id == R.id.item_btn2) {
                                    dialog.dismiss()
                                }
                            }
                        }
                )
        )
        dialog.show()
    }

    /**
     * Rejects a missing header line or one shorter than 7 characters, then splits it on the chosen
     * delimiter used as a regex and drops trailing empty fields. For example "name,x,y,z," gives
     * four headers. Fewer than four columns is refused.
     */
    private fun checkDelimiter(delimiter: String): Boolean {
        val firstLine = mFirstLine
        if (firstLine == null || firstLine.length < 7) {
            toastLong(context, R.string.invalid_file_selected, Toasty.Type.WARNING)
            return false
        }
        headers = firstLine.split(delimiter.toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()

        if (headers!!.size < 4) {
            toastLong(context, R.string.at_least_4columns, Toasty.Type.WARNING)
            return false
        }

        return true
    }

    /**
     * Reads the header into mFirstLine and counts the remaining lines into numLine; it returns
     * false after showing a toast or the size warning, so the caller opens no dialog.
     */
    private fun checkAndSetFileLineNumber(checkFileSize: Boolean): Boolean {

        numLine = 0
        try {
            if (mUri.path == null) {
                toastLong(context, R.string.file_not_exist, Toasty.Type.WARNING)
                return false
            }
            var exactPath: String? = null
            // If the path does not exist as given, another path is rebuilt from the pieces of its
            // split. Each piece is appended with a trailing underscore, but a piece equal to the
            // file extension replaces the last underscore with a dot and the extension. readFile
            // repeats the same resolution so both read the same file.
            exactPath = if (!File(mUri.path ?: "").exists()) {
                val name = mUri.path?.split(*charArrayOf())
                val stringBuffer = ArrayList<String>()
                name?.forEach {
                    if (it == File(mUri.path ?: "").extension) {
                        stringBuffer.removeAt(stringBuffer.lastIndex)
                        stringBuffer.add(".${File(mUri.path ?: "").extension}")
                    } else {
                        stringBuffer.add(it)
                        stringBuffer.add("_")
                    }
                }
                stringBuffer.joinToString("")
            } else {
                mUri.path
            }
            if (exactPath != null) {
                val file = File(exactPath)
                val fis = FileInputStream(file)
                val br = BufferedReader(InputStreamReader(fis, "utf8"))
                mFirstLine = br.readLine()
                // readLines consumes everything after the header, so numLine excludes the header
                // row.
                val fileLines = br.readLines()
                numLine = fileLines.size
                // With the limit of 5000, a file of 5000 or more data lines is stopped here and
                // the user is asked first.
                if (checkFileSize && numLine >= countLimit) {
                    showWarningDialog()
                    return false
                }
                br.close()
            }

        } catch (e: Exception) {
            Timber.e(e)
            toastLong(context, R.string.invalid_file_selected, Toasty.Type.WARNING)
            return false
        }
        return true
    }

    /**
     * Its single button re-runs the line count with the size check switched off and, if that
     * succeeds, opens the first dialog, so a large file can still be imported.
     */
    private fun showWarningDialog() {
        val dialog = CustomDialog(context, R.string.warning, mode = CustomDialog.DialogMode.WARNING)
        dialog.addItem(ItemTextView(context.getString(R.string.too_larg)))
        dialog.addItem(ItemButtons(context.getString(R.string.back), View.OnClickListener { v ->
            dialog.dismiss()
            if (v.id == R.id.item_btn1)
                if (checkAndSetFileLineNumber(false))
                    showBaseDialog()
        }))
        dialog.show()
    }

    /**
     * Lets the user confirm or change the X, Y, Z and name columns, preselected from the detected
     * indices. The next step depends on the column count: more than four columns lead to the
     * attribute dialog, exactly four import straight away with no custom fields.
     */
    private fun showSelectColumns(coordinate: String, delimiter: String, lastDialog: CustomDialog) {
        val dialog = CustomDialog(
                context,
                R.string.select_basic_attr,
                R.style.ResponsiveDialogTheme,
                mode = CustomDialog.DialogMode.NORMAL
        )
        val addItem = dialog.addItem(headers?.let {
            ItemSpinner(
                    "Select X column",
                    it,
                    xIndex,
                    null
            )
        })
        val addItem1 = dialog.addItem(headers?.let {
            ItemSpinner(
                    "Select Y column",
                    it,
                    yIndex,
                    null
            )
        })
        val addItem2 = dialog.addItem(headers?.let {
            ItemSpinner(
                    "Select Z column",
                    it,
                    zIndex,
                    null
            )
        })
        val addItem3 = dialog.addItem(headers?.let {
            ItemSpinner(
                    "Select Name",
                    it,
                    nameIndex,
                    null
            )
        })
        dialog.addItem(
                ItemButtons(
                        context.getString(
                                if ((headers?.size ?: 0) > 4)
                                    R.string.next
                                else R.string.import1
                        ),
                        context.getString(R.string.back)
                ) { v ->
                    if (v.id == R.id.item_btn1) {

                        val name = ((dialog.getItem(addItem3) as ItemSpinner?)?.selectedIndex ?: 0)
                        val x = ((dialog.getItem(addItem) as ItemSpinner?)?.selectedIndex ?: 0)
                        val y = ((dialog.getItem(addItem1) as ItemSpinner?)?.selectedIndex ?: 0)
                        val z = ((dialog.getItem(addItem2) as ItemSpinner?)?.selectedIndex ?: 0)
                        // On a duplicate choice this returns before either dialog is dismissed, so
                        // the user can correct the spinners.
                        if (!checkAndSetDefaultFields(name, x, y, z)) return@ItemButtons
                        headers?.let {
                            if (it.size > 4) {
                                showSelectAttributesDialog(coordinate, delimiter)
                            } else {
                                importLayer(coordinate, delimiter, listOf())
                            }
                        }
                        // The delimiter dialog is closed only when the import moves on; Back
                        // closes just this dialog and leaves it visible.
                        lastDialog.dismiss()
                    }
                    dialog.dismiss()
                }
        )
        dialog.show()
    }

    /**
     * Guesses column roles from header names, case-insensitively. Each header gets at most one
     * role, checked in the order Y, X, Z, name, and only the first match per role counts. Easting
     * and northing prefixes are tried only when neither latitude nor longitude was found. For
     * example "Name,Easting,Northing,Height" gives name 0 and Z 3 on the first pass, then X 1 and
     * Y 2 on the second. It returns true only when all four roles were found; roles not found keep
     * their earlier index.
     */
    private fun findBasicHeaders(): Boolean {
        var isXFind = false
        var isYFind = false
        var isZFind = false
        var isNameFind = false
        // A header column is assigned to at most one coordinate
        headers?.forEachIndexed { index, header ->
            if (header.lowercase(Locale.ENGLISH).contains("latitude") && !isYFind) {
                yIndex = index
                isYFind = true
                return@forEachIndexed
            }else if ( header.lowercase(Locale.ENGLISH) == "lat" && !isYFind) {
                yIndex = index
                isYFind = true
                return@forEachIndexed
            }
            if (header.lowercase(Locale.ENGLISH).contains("longitude") && !isXFind) {
                xIndex = index
                isXFind = true
                return@forEachIndexed
            }else if (header.lowercase(Locale.ENGLISH) == "lon" && !isXFind) {
                xIndex = index
                isXFind = true
                return@forEachIndexed
            }
            if (header.lowercase(Locale.ENGLISH).contains( "height") && !isZFind) {
                zIndex = index
                isZFind = true
                return@forEachIndexed
            }
            if (header.lowercase(Locale.ENGLISH).startsWith("name") && !isNameFind) {
                nameIndex = index
                isNameFind = true
            }
        }
        // The projected-name fallback runs only if neither geographic axis matched, so a file with
        // just one of latitude or longitude does not fall back to north or east.
        if (!isXFind && !isYFind)
        {
            headers?.forEachIndexed { index, header ->
                if (header.lowercase(Locale.ENGLISH).startsWith("north") && !isYFind) {
                    yIndex = index
                    isYFind = true
                    return@forEachIndexed
                }
                if (header.lowercase(Locale.ENGLISH).startsWith("east") && !isXFind) {
                    xIndex = index
                    isXFind = true
                }
            }
        }
        return isXFind && isYFind && isZFind && isNameFind
    }

    /**
     * All four selections must be different columns; a set of size 4 proves that. For example name
     * 0, X 1, Y 1, Z 3 gives a set of size 3 and is refused.
     */
    private fun checkAndSetDefaultFields(name: Int, x: Int, y: Int, z: Int): Boolean {
        val isUniqueSelected = setOf(name, x, y, z).size == 4
        if (!isUniqueSelected) {
            toastLong(context, R.string.duplicate_item_selected, Toasty.Type.WARNING)
            return false
        }
        nameIndex = name
        xIndex = x
        yIndex = y
        zIndex = z
        return true
    }

    /**
     * Shows one check box per remaining column whose name passes Validator.isValidField. Basic
     * columns and invalid names get no check box but are still recorded in fileItems, so every
     * header index has an entry.
     */
    private fun showSelectAttributesDialog(coordinate: String, delimiter: String) {

        val dialog = CustomDialog(
                context,
                R.string.select_custom_fields,
                R.style.ResponsiveDialogTheme,
                mode = CustomDialog.DialogMode.NORMAL
        )
        dialog.addItem(ItemButtons(
                context.getString(R.string.select_all),
                context.getString(R.string.deselect_all)
        ) { v ->
            // Check boxes sit between the first and the last button row
            for (i in 1 until dialog.itemCount - 1) {
                (dialog.getItem(i) as ItemCheckBox?)?.isChecked = v.id == R.id.item_btn1
            }
            dialog.notifyDataSetChanged()
        })
        headers?.let { headers ->
            val fileItems = mutableListOf<FileItem>()
            headers.forEachIndexed { index, header ->
                when {
                    // The four basic columns are marked selected but not custom, so the
                    // custom-field filter below excludes them.
                    index == xIndex || index == yIndex || index == zIndex || index == nameIndex -> {
                        fileItems.add(FileItem(index, header, false, true))
                    }
                    Validator.isValidField(header) -> {
                        dialog.addItem(ItemCheckBox(header))
                        fileItems.add(FileItem(index, header, true, false))
                    }
                    else -> {
                        fileItems.add(FileItem(index, header, false, false))
                    }
                }
            }
            dialog.addItem(ItemButtons(
                    context.getString(R.string.import1),
                    context.getString(R.string.cancel)
            ) { v ->
                if (v.id == R.id.item_btn1) {

                    val itemCount = dialog.itemCount
                    // The custom entries are in the same order as the check boxes, so check box i
                    // matches items[i - 1]; the mapping depends on adding them in the same loop.
                    val items = fileItems.filter { it.isCustomField }.toMutableList()
                    for (i in 1 until itemCount - 1) {
                        items[i - 1].isSelected = (dialog.getItem(i) as ItemCheckBox?)?.isChecked ?: false
                    }
                    importLayer(coordinate, delimiter, items)
                }
                dialog.dismiss()
            })
            dialog.show()
        }
    }

    /**
     * Runs readFile inside a progress dialog whose maximum is numLine. Its update listener turns
     * the values readFile posts into callbacks: null means the layer can be created, a ModelPoint
     * is one parsed point, "finish" means success, and any other value is an error message that is
     * toasted and ends the import with an error.
     */
    private fun importLayer(coordinate: String, delimiter: String, customFields: List<FileItem>) {
        val importDialog = CustomProgressDialog(context).apply {
            max = numLine
            setTitle(this@ImportUtil.context.getString(R.string.load_data_from_file))
            setRun {
                readFile(this, delimiter, coordinate, customFields)
            }
            setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
                override fun onUpdate(passObject: Any?) {
                    when (passObject) {
                        null -> {
                            // The layer is named after the chosen coordinate system title, and the
                            // expected line count is passed along.
                            onLayerCreated(coordinate, numLine)
                        }
                        is ModelPoint -> {
                            onPointCreated(passObject)
                        }
                        "finish" -> {
                            onTerminate(false)
                        }
                        else -> {
                            showToast(this@ImportUtil.context, "" + passObject.toString(), Toasty.Type.ERROR)
                            onTerminate(true)
                        }
                    }
                }
            })
        }
        importDialog.start()
    }

    /**
     * Parses each data line into a point and posts it to the progress dialog. index holds the
     * 1-based file line number of the current line, so error messages can name the line. The first
     * failing line stops the loop, and "finish" is posted only when the end of the file was
     * reached.
     */
    private fun readFile(
            progressDialog: CustomProgressDialog,
            delimiter: String,
            coordinate: String?,
            customFields: List<FileItem>
    ) {
        var result: ModelPoint?
        var index = 1
        val storageModelProject = storageManager.project.projectModel
        // The selected title is turned back into a spatial reference id; WGS84 is used only when
        // no title is given.
        val srsID = if (coordinate != null) UTMZone.findIdByTitle(coordinate) else UTMZone.WGS84.wkid
        val importDate = StringFormatUtils.currentDateUS
        try {

            if (mUri.path == null) {
                progressDialog.update(context.getString(R.string.file_not_exist), false)
                return
            }
            var exactPath: String? = null
            exactPath = if (!File(mUri.path ?: "").exists()) {
                val name = mUri.path?.split(*charArrayOf())
                val stringBuffer = ArrayList<String>()
                name?.forEach {
                    if (it == File(mUri.path ?: "").extension) {
                        stringBuffer.removeAt(stringBuffer.lastIndex)
                        stringBuffer.add(".${File(mUri.path ?: "").extension}")
                    } else {
                        stringBuffer.add(it)
                        stringBuffer.add("_")
                    }
                }
                stringBuffer.joinToString("")
            } else {
                mUri.path
            }

            if (exactPath != null) {
                val file = File(exactPath)
                val fis = FileInputStream(file)
                val br = BufferedReader(InputStreamReader(fis, "utf8"))
                br
                        .readLine() //skip headers
                var line: String? = br
                        .readLine()
                index = 2

                // New custom fields must be registered in the project before any point that
                // carries them is posted; null then signals that the layer can be created.
                if (!prepareDatabaseFields(customFields)) {
                    progressDialog.update(context.getString(R.string.invalid_attribute_found), false)
                    br.close()
                    return
                } else {
                    progressDialog.update(null, false)
                }
                while (line != null) {
                    // Blank lines are skipped but still counted, so later line numbers stay
                    // correct.
                    if (line.isEmpty()) {
                        line = br.readLine()
                        index += 1
                        continue
                    }
                    result = null
                    // Unlike the header split, trailing empty fields are kept here, and they count
                    // toward the column match against headers.
                    val parts = line.split(delimiter.toRegex()).toTypedArray()
                    if (parts.size != headers?.size) {
                        progressDialog.update(
                            context.getString(
                                R.string.line_x_not_matched,
                                index
                            ),
                            false
                        )
                        break
                    } else {
                        // If the project has no model, result stays null and the line is reported
                        // as invalid input.
                        storageModelProject?.let {
                            result = createPoint(
                                parts,
                                importDate,
                                srsID,
                                customFields,
                                coordinate == UTMZone.LOCAL.title,
                                storageModelProject
                            )
                        }
                    }
                    if (result == null) {
                        progressDialog.update(
                            context.getString(
                                R.string.invalid_input_at_line_x,
                                index
                            ),
                            false
                        )
                        break
                    }
                    progressDialog.update(result, true)
                    line = br
                        .readLine()
                    index += 1
                }
                br.close()
                // After a break, line still holds the failing line, so "finish" is not sent and
                // only the error update reaches the listener.
                if (line == null) {
                    progressDialog.update("finish", true)
                }
            }
        } catch (e: Exception) {
            // Any exception, including a file that cannot be opened, is reported as invalid input
            // at the line reached so far.
            progressDialog.update(context.getString(R.string.invalid_input_at_line_x, index), false)
            Timber.e(e)
        }

    }

    /**
     * Collects the selected custom headers that no existing point field matches, ignoring case,
     * lowercases them and registers each as a new custom point field with id -1. It returns false
     * at the first registration that fails; fields registered before that remain.
     */
    private fun prepareDatabaseFields(customFields: List<FileItem>): Boolean {
        val pointFields = storageManager.project.allPointFields
        val newAttrs = mutableListOf<String>()
        customFields.indices.forEach {
            if (customFields[it].isSelected) {
                headers?.let { headers ->
                    var find = false
                    pointFields.forEach { f ->
                        if (f.lowercase(Locale.ENGLISH).equals(headers[customFields[it].index].lowercase(Locale.ENGLISH),true))
                            find = true
                    }
                    if (!find) newAttrs.add(headers[customFields[it].index].lowercase(Locale.ENGLISH))
                }
            }
        }
        newAttrs.forEach {
            if (!storageManager.project.setCustomPointFields(ModelCustomField(-1, it, "Imported custom field from csv.", null)))
                return false
        }
        return true
    }

    /**
     * Builds an import point named from the name column and converted to WGS84 longitude and
     * latitude. Any parse or projection error, for example a non-numeric X, is logged and yields
     * null, which readFile reports as invalid input on that line.
     */
    private fun createPoint(
        parts: Array<String>,
        date: String,
        spatialReference: Int,
        customFields: List<FileItem>,
        isLocalization: Boolean,
        modelProject: ModelProject,
    ): ModelPoint? {

        try {
            val model = ModelPoint(PointClass.IMPORT).apply {
                setName(parts[nameIndex])
                setDate(date)

                // Local coordinates are first turned into the project's UTM frame using its
                // localization result, then projected from the project's spatial reference.
                // Without a localization result the LOCAL selection falls through to the plain
                // projection below.
                if (isLocalization && modelProject.localizationResult != null) {
                    val utmFromLocalPosition = LocalizationUtil.getUTMFromLocalPosition(
                        parts[xIndex].toDouble(),
                        parts[yIndex].toDouble(),
                        modelProject.localizationResult
                    )
                    val projectedPoint = MapUtils().project(
                        utmFromLocalPosition.first,
                        utmFromLocalPosition.second,
                        modelProject.spatialReference,
                        UTMZone.WGS84.wkid
                    )
                    lon = projectedPoint.x
                    lat = projectedPoint.y
                    // In the localized case the file height is converted to a UTM height, while
                    // the plain case stores the file height unchanged.
                    height = LocalizationUtil.getUTMHeightFromLocalHeight(
                        parts[zIndex].toDouble(),
                        modelProject
                    )
                } else {
                    val projectedPoint = MapUtils().project(
                        parts[xIndex].toDouble(),
                        parts[yIndex].toDouble(),
                        spatialReference,
                        UTMZone.WGS84.wkid
                    )
                    lon = projectedPoint.x
                    lat = projectedPoint.y
                    height = parts[zIndex].toDouble()
                }
                // Selected custom values are stored under the original header text, not the
                // lowercased name used when registering the field, and are kept as raw strings.
                customFields.indices.forEach {
                    if (customFields[it].isSelected) {
                        headers?.let { headers ->
                            customFields[it].let { item ->
                                this.customFields[headers[item.index]] = parts[item.index]
                            }
                        }
                    }
                }
            }
            return model
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    /**
     * One header column: its position in headers, its title, whether it may be chosen as a custom
     * field, and whether it was chosen.
     */
    data class FileItem(
            val index: Int,
            val title: String,
            val isCustomField: Boolean,
            var isSelected: Boolean
    )

    companion object {
        /**
         * Data lines at or above this count trigger the size warning when the size check is on.
         */
        private const val countLimit = 5000
        /**
         * Offered in the first dialog in this order; each is used as a regex when splitting.
         */
        private val delimiters = arrayOf(",", "#", ";")

        /**
         * Asks for a name for a project imported from srcPath, prefilled from that path. The name
         * must pass Validator.isProjectNameValid and must not exactly equal an existing project
         * name. The comparison is case-sensitive and uses the list read when the dialog was built.
         */
        fun showImportProjectDialog(
            context:Context,
            srcPath:String,
            onSuccess:()->Unit
        ){
            val dialog = CustomDialog(
                context,
                R.string.import_project,
                R.style.ResponsiveDialogTheme,
                mode = CustomDialog.DialogMode.NORMAL
            )
            val projectName = ItemTrimmedEditText(
                context.getString(R.string.project_name),
                FileUtil.getNameFromPath(srcPath), dialog.adapter
            )
            val listOfProjects = FileUtil.getListOfProjectNames(context)
            val btn = ItemButtons(context.getString(R.string.import1), context.getString(R.string.cancel)) { v ->
                if (v.id == R.id.item_btn1) {
                    if (!Validator.isProjectNameValid(projectName.text)){
                        toastLong(context, R.string.invalid_name, Toasty.Type.WARNING)
                        // Returning here skips the dismiss below, so the dialog stays open for
                        // another name.
                        return@ItemButtons
                    }
                    listOfProjects.forEach {
                        if (projectName.text == it) {
                            toastLong(context, R.string.project_name_already_exists, Toasty.Type.WARNING)
                            return@ItemButtons
                        }
                    }
                    // onSuccess is handed to StorageManager.importProject; this dialog is
                    // dismissed right after the call.
                    StorageManager.importProject(context,srcPath,projectName.text,onSuccess)
                }

                dialog.dismiss()
            }
            dialog.addItem(projectName)
            dialog.addItem(btn)
            dialog.show()
        }

    }


}
