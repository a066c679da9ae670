/*
 * Keeps a project's localization control points: on construction it shows a LocalizationDialog and
 * fills it from the localization JSON stored on the project. itemsList holds the same points in
 * the same order as the dialog's rows, so every add, edit, delete or import changes both and then
 * calls saveData to write the JSON back. Adding and editing happen in a LocalizationPoint dialog
 * held in pointDialog; the main dialog is hidden while it is open and shown again through its
 * close callback. The host screen passes map picks and the chosen import file back in through the
 * public methods, and computing hands the points to LocalizationCompute, whose callback stores the
 * data, the result and a true localization state.
 */
package net.ralnetra.raysurvey.calibration

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.File
import java.util.Calendar
import java.util.regex.Pattern
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.database.DatabaseHandler
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.main.MainUIUtil
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.round
import net.ralnetra.raysurvey.utils.toastLong

/**
 * isConnected and requestLocalizationMeasure are not used here directly; they are handed on to
 * each LocalizationPoint dialog this class opens.
 */
class Localization(
    private val context: Context,
    private val currentProject: DatabaseHandler,
    private val measureManager: MeasureManager,
    private val isConnected: Boolean,
    private val onDismissListener: () -> Unit,
    private val requestLocalizationMeasure: () -> Unit,
) {
    /**
     * Each lambda links a dialog action to a private method here; the last one opens the detail
     * dialog for a tapped row with that row's id.
     */
    private var dialog: LocalizationDialog = LocalizationDialog(
        context,
        context.getString(R.string.localization),
        R.style.ResponsiveDialogTheme,
        { addPoint() },
        { deleteData() },
        { computeMethod, heightMethod -> computeData(computeMethod, heightMethod) },
        { importData() },
        { exportData() },
        { pointItem, itemId -> showDetailDialog(pointItem, itemId) })
    /**
     * Stays null until the first add or detail dialog is opened, so the map methods below do
     * nothing or return false before then.
     */
    private var pointDialog: LocalizationPoint? = null
    /**
     * Positions here must match the dialog's row positions, because the index returned by
     * removeItemById is used directly on this list.
     */
    private val itemsList = ArrayList<PointItem>()

    init {
        dialog.show()
        val pointNames = currentProject.allPointNames()
        if (pointNames.isNotEmpty()) {
            val rowIndexes = pointNames.map { Temp(it.value, it.key) }.toTypedArray()
        }
        dialog.setOnDismissListener {
            onDismissListener.invoke()
        }
        // An empty stored string leaves the list empty, and malformed JSON is caught and ignored,
        // so the dialog opens with no points and its default selections.
        currentProject.getProjectModel()?.let { modelProject ->
            val localizationDataJson = modelProject.localization
            if (localizationDataJson.isNotEmpty()) {
                try {
                    val localizationData =
                        Gson().fromJson(localizationDataJson, LocalizationData::class.java)
                    localizationData.points.forEach {
                        dialog.addPointToAdapter(it)
                        itemsList.add(it)
                    }
                    // Selections are passed as enum ordinals, so the order of the enum constants
                    // decides which entry gets selected.
                    dialog.setHeightSelectedItem(localizationData.heightMethod.ordinal)
                    dialog.setMethodSelectedItem(localizationData.computeMethod.ordinal)
                } catch (_: JsonSyntaxException) {
                }
            }
        }
    }

    /**
     * Stores the methods currently selected in the dialog along with the list, so a changed
     * selection is saved on the next list change even without computing.
     */
    private fun saveData() {
        val localizationDataJson = Gson().toJson(
            LocalizationData(
                itemsList,
                computeMethod = dialog.getSelectedMethod(),
                heightMethod = dialog.getSelectedHeight()
            )
        )
        currentProject.saveLocalizationData(localizationDataJson)
    }

    private fun showDetailDialog(pointItem: PointItem, index: Long) {
        // Records the row id on the item before it is handed to LocalizationPoint.
        pointItem.rowIndex = index
        pointDialog = LocalizationPoint(
            context,
            pointItem,
            currentProject,
            measureManager,
            isConnected,
            {
                requestLocalizationMeasure.invoke()
            },
            {
                dialog.show()
            },
            { deletedItemId: Long ->
                val deletedId = dialog.removeItemById(deletedItemId)
                itemsList.removeAt(deletedId)
                saveData()
            },
            { editedItem ->
                var sameItem = false
                itemsList.forEach {
                    // A point counts as a duplicate when either its x/y pair or its
                    // easting/northing pair matches after rounding to 4 decimals, so 1.00004 and
                    // 1.0 are equal. The edited point's own old entry is skipped, and only a
                    // match with a different name blocks the edit.
                    if ((it.x.round(4) == editedItem.x.round(4) && it.y.round(4) == editedItem.y.round(
                            4
                        )) ||
                        (it.easting.round(4) == editedItem.easting.round(4) && it.northing.round(
                            4
                        ) == editedItem.northing.round(4))
                    ) {
                        if (it !== pointItem && it.name != editedItem.name) sameItem = true
                    }
                }
                if (sameItem) {
                    alertSamePoint()
                } else {
                    // The edit replaces in place: the old row is removed and the edited item is
                    // put back at the same position in both the adapter and itemsList, so the
                    // order stays the same.
                    val deletedId = dialog.removeItemById(editedItem.rowIndex)
                    dialog.addPointToAdapter(editedItem, deletedId)
                    itemsList.removeAt(deletedId)
                    itemsList.add(deletedId, editedItem)
                    saveData()
                }
            }
        )
        // The main dialog is only hidden, not dismissed, so its dismiss listener does not fire;
        // the close callback shows it again.
        pointDialog?.show()
        dialog.hide()
    }

    private fun addPoint() {
        // A null item opens the point dialog for a new point, and the delete callback is empty
        // because there is no row to remove yet.
        pointDialog = LocalizationPoint(
            context,
            null,
            currentProject,
            measureManager,
            isConnected,
            {
                requestLocalizationMeasure.invoke()
            },
            {
                dialog.show()
            },
            { },
            { addedItem ->
                var sameItem = false
                itemsList.forEach {
                    // Unlike the edit check, every existing point is compared and any match on x/y
                    // or easting/northing rounded to 4 decimals blocks the add, whatever its name.
                    if ((it.x.round(4) == addedItem.x.round(4) && it.y.round(4) == addedItem.y.round(
                            4
                        )) ||
                        (it.easting.round(4) == addedItem.easting.round(4) && it.northing.round(4) == addedItem.northing.round(
                            4
                        ))
                    ) {
                        sameItem = true
                    }
                }
                if (sameItem) {
                    alertSamePoint()
                } else {
                    dialog.addPointToAdapter(addedItem)
                    itemsList.add(addedItem)
                    saveData()
                }
            })
        pointDialog?.show()
        dialog.hide()
    }

    private fun computeData(computeMethod: ComputeMethod, heightMethod: HeightMethod) {
        // At least two points are required; with zero or one an error toast is shown and nothing
        // is computed.
        if (itemsList.size <= 1) {
            toastLong(context = context, R.string.please_add_more_item, Toasty.Type.ERROR)
        } else {
            // Uses the methods passed from the dialog; the callback saves both the data and the
            // result and marks the project's localization state as true.
            LocalizationCompute(context, LocalizationData(itemsList, computeMethod, heightMethod)) { localizationDataJson: LocalizationData, localizationResultJson: LocalizationResult ->
                currentProject.saveLocalizationData(Gson().toJson(localizationDataJson))
                currentProject.saveLocalizationResult(Gson().toJson(localizationResultJson))
                currentProject.updateLocalizationState(true)
            }
        }
    }

    private fun deleteData() {
        val message = context.getString(R.string.are_you_sure_to_delete)
        // Nothing is cleared unless the user agrees: then the list is emptied in both places, the
        // empty list is saved, the result is blanked and the state is set to false.
        AlertDialog.showAgreement(
            context,
            R.string.warning,
            message,
            CustomDialog.DialogMode.ALERT
        ) {
            dialog.clearAll()
            itemsList.clear()
            saveData()
            currentProject.saveLocalizationResult("")
            currentProject.updateLocalizationState(false)
        }
    }

    fun setSelectedPointFromMap(point: ModelPoint?) {
        // Passes the map pick to the open point dialog, if there is one.
        pointDialog?.setSelectedPointFromMap(point)
    }

    fun backFromMap() {
        pointDialog?.show()
    }

    fun needMapPoint(): Boolean {
        // Reports false when no point dialog has been opened.
        return pointDialog?.needMapPoint() ?: false
    }

    private fun exportData() {
        // Same shape as saveData writes, only pretty-printed, so an exported file can be read back
        // through setRequestedFilePath.
        val localizationDataJson = GsonBuilder().setPrettyPrinting().create().toJson(
            LocalizationData(
                itemsList,
                computeMethod = dialog.getSelectedMethod(),
                heightMethod = dialog.getSelectedHeight()
            )
        )
        val calendar = Calendar.getInstance()
        currentProject.getProjectModel()?.let {
            // Calendar months start at 0, so 1 is added; no field is zero-padded, so March at 9:05
            // gives "-3-" for the month and "-9-5" for the hour and minute.
            val fileName =
                "localization-${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                    Calendar.DAY_OF_MONTH
                )}-${calendar.get(Calendar.HOUR_OF_DAY)}-${calendar.get(Calendar.MINUTE)}.txt"
            val pathFile =
                FileUtil.writeToFile(it.projectName, fileName, localizationDataJson)
            // An empty path from writeToFile is treated as a failed write.
            if (pathFile.isNotEmpty()) {
                // The context must be an AppCompatActivity here, or the cast throws.
                MainUIUtil(context as AppCompatActivity)
                    .shareFile(it.projectName, "TXT", pathFile)
            } else {
                toastLong(context, R.string.file_export_failed, Toasty.Type.ERROR)
            }
        }

    }

    /**
     * Reads the file picked by importData; a blank file is ignored silently, while text that is
     * not valid JSON shows a warning toast.
     */
    fun setRequestedFilePath(path: String) {
        val file = File(path)
        val localizationDataJson = file.readText()
        if (localizationDataJson.isNotBlank()) {
            try {
                val localizationData =
                    Gson().fromJson(localizationDataJson, LocalizationData::class.java)
                if (localizationData != null) {
                    // Asks for confirmation only when existing points would be replaced.
                    if (itemsList.size > 0) {
                        val message = context.getString(R.string.are_you_sure_to_delete_last_points)
                        AlertDialog.showAgreement(
                            context,
                            R.string.warning,
                            message,
                            CustomDialog.DialogMode.ALERT
                        ) {
                            replaceData(localizationData)
                        }
                    } else {
                        replaceData(localizationData)
                    }
                }
            } catch (_: JsonSyntaxException) {
                toastLong(context, R.string.invalid_file_selected, Toasty.Type.WARNING)
                return
            }
        }
    }

    /**
     * Gson can leave fields null even where the Kotlin type is non-null, so the casts to nullable
     * types let a missing list become empty and missing methods fall back to PLANAR and NONE.
     */
    private fun replaceData(localizationData: LocalizationData) {
        dialog.clearAll()
        itemsList.clear()
        (localizationData.points as List<PointItem>?).orEmpty().forEachIndexed { index, item ->
            dialog.addPointToAdapter(item, index)
            itemsList.add(index, item)
        }
        saveData()
        dialog.setHeightSelectedItem((localizationData.heightMethod as HeightMethod?)?.ordinal ?: HeightMethod.NONE.ordinal)
        dialog.setMethodSelectedItem((localizationData.computeMethod as ComputeMethod?)?.ordinal ?: ComputeMethod.PLANAR.ordinal)
    }

    private fun importData() {
        // The picker opens at the last saved folder, or at RAYSURVEY_PATH when that preference is
        // empty.
        var path = Prefs.getString("last_localization_files_path")
        if (!path.isNotEmpty()) {
            path = FileUtil.RAYSURVEY_PATH
        }
        // Only .txt files are shown; RESULT_FIRST_USER is 1, so the request code is 3, and the
        // picked path comes back through the activity result.
        MaterialFilePicker()
            .withActivity(context as Activity)
            .withCloseMenu(true)
            .withFilter(Pattern.compile(".*\\.(txt)$")) // Filtering files and directories by file name using regexp
            .withFilterDirectories(false) // Set directories filterable
            .withPath(path)
            .withTitle(context.getString(R.string.select_txt_file))
            .withRequestCode(AppCompatActivity.RESULT_FIRST_USER + 2)
            .start()
    }

    /**
     * A warning with a single OK button that only closes it; the rejected point is not added or
     * changed.
     */
    private fun alertSamePoint() {
        CustomDialog(context, R.string.confirm, mode = CustomDialog.DialogMode.WARNING).also { customDialog ->
            customDialog.addItem(ItemTextView(context.getString(R.string.same_point_exists)))
            customDialog.addItem(ItemButtons(context.getString(R.string.ok), listener = {
                customDialog.dismiss()
            }))
        }.show()
    }

    /**
     * Pairs a point name with its id, built from allPointNames in init.
     */
    private data class Temp(val name: String, val id: Long)

    /**
     * One entry of the stored and exported JSON; the two flags mark its use for horizontal and
     * vertical control, and rowIndex is set by showDetailDialog and is saved along with the
     * coordinates.
     */
    data class PointItem(
        val name: String,
        val northing: Double,
        val easting: Double,
        val height: Double,
        val x: Double,
        val y: Double,
        val z: Double,
        val useHorizontalControl: Boolean,
        val useVerticalControl: Boolean,
        var rowIndex: Long,
    )

    /**
     * Shape of the stored and exported localization JSON; the default values apply only when it is
     * built in Kotlin, not when Gson parses it.
     */
    data class LocalizationData(
        val points: List<PointItem>,
        val computeMethod: ComputeMethod = ComputeMethod.PLANAR,
        val heightMethod: HeightMethod = HeightMethod.NONE,
    )

    /**
     * Holds what LocalizationCompute passes back, saved as JSON on the project; every numeric
     * field starts at 0.0.
     */
    data class LocalizationResult(
        val computeMethod: ComputeMethod?,
        val heightMethod: HeightMethod?,
        var resultA: Double = 0.0,
        var resultB: Double = 0.0,
        var resultC: Double = 0.0,
        var resultD: Double = 0.0,
        var verticalMax: Double = 0.0,
        var standardDeviation: Double = 0.0,
        var averageCmHeight: Double = 0.0,
        var alpha: Double = 0.0,
    )

    /**
     * Ordinals are used as dialog selection positions; PLANAR is also the fallback when imported
     * data has no method.
     */
    enum class ComputeMethod {
        PLANAR,
    }

    /**
     * NONE, at ordinal 0, is the fallback when imported data has no height method.
     */
    enum class HeightMethod {
        NONE,
        AVERAGE,
    }
}
