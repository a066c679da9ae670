/*
 * Shows a settings dialog for importing a GeoJSON file, then parses the file inside a progress
 * dialog and hands the results to the caller's callbacks. Constructing the class opens the dialog
 * at once. The import button reads the dialog's choices and passes them to importGEOJSON. That
 * method renames and converts the parsed points, lines and areas into ModelPoint and
 * ModelMultipoint objects. It pushes each result through progressDialog.update, and the update
 * listener sorts every object by type to onPointCreated, onMultiPointCreated, onTerminate or
 * onLayerCreated.
 */
package net.ralnetra.raysurvey.files.imports

import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButton
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemToggle
import net.ralnetra.convertor.geojson.GEOJSONParser
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastShort

/**
 * Construction has a side effect: the last step of the constructor opens the settings dialog, so
 * an instance should only be created when the dialog is meant to appear.
 */
class ImportUtilGEOJSON {
    private val mUri: Uri
    private val context: Context
    /**
     * Called with an empty name and id 0 whenever the progress dialog passes a null update object.
     */
    val onLayerCreated: (layerName: String, layerId: Int) -> Unit
    val onPointCreated: (ModelPoint) -> Unit
    /**
     * The Boolean is the checkbox value saying whether the vertices of lines and areas should also
     * be imported as points.
     */
    val onMultiPointCreated: (List<ModelMultipoint>, Boolean) -> Unit
    /**
     * Receives true after the parser's second callback or after an error message, and false when
     * the update object is "finish".
     */
    val onTerminate: (showToast: Boolean) -> Unit

    constructor(
        mUri: Uri,
        context: Context,
        onLayerCreated: (layerName: String, layerId: Int) -> Unit,
        onPointCreated: (ModelPoint) -> Unit,
        onMultiPointCreated: (List<ModelMultipoint>, Boolean) -> Unit,
        onTerminate: (showToast: Boolean) -> Unit
    ) {
        this.mUri = mUri
        this.context = context
        this.onLayerCreated = onLayerCreated
        this.onPointCreated = onPointCreated
        this.onMultiPointCreated = onMultiPointCreated
        this.onTerminate = onTerminate
        // This runs after every field is assigned, because the import button's handler reads the
        // callbacks.
        showDialog()
    }


    private fun showDialog() {
        val dialog =
            CustomDialog(
                context,
                R.string.geojson_import_setting,
                R.style.ResponsiveDialogTheme,
                mode = CustomDialog.DialogMode.NORMAL,
                onHelpRequest = { startHelpActivity(context, "help-import-geojson") })


        // Buttons ONE, TWO and THREE map to point, line and area in the import button's handler.
        val itemToggle = ItemToggle(
            context.getString(R.string.geojson_import_items),
            context.getString(R.string.point),
            context.getString(R.string.line),
            context.getString(R.string.area),
            null,
            false,
            null,
            true
        )

        val itemTextView = ItemTextView(
            context.getString(R.string.naming_config),
            context.getString(R.string.for_geometries_without_name)
        )

        // The base names P, L and A apply only to geometries without a name; for example, the
        // third unnamed line with no prefix becomes "L3".
        val itemPointNameEd = ItemEditText(
            context.getString(R.string.point_name),
            "P"
        )

        val itemLineNameEd = ItemEditText(
            context.getString(R.string.line_name),
            "L"
        )

        val itemAreaNameEd = ItemEditText(
            context.getString(R.string.area_name),
            "A"
        )

        // The prefix field starts disabled and is only enabled by the spinner when PREFIX is
        // chosen.
        val itemPrefixNameEd = ItemEditText(
            context.getString(R.string.prefix),
            ""
        ).setEnabled(false)

        val itemNamingSpinner = ItemSpinner(
            context.getString(R.string.naming_settings),
            PrefixMode.values()
                .map { context.getString(it.resId) }.toTypedArray()
        ) { index, _ ->
            // Only the PREFIX mode uses the custom prefix field
            when (index) {
                // Index 2 means PrefixMode.PREFIX only because the spinner entries come from
                // PrefixMode.values() in declaration order; reordering the enum changes which
                // entry enables the field.
                2 -> itemPrefixNameEd.setEnabled(true)
                else -> itemPrefixNameEd.setEnabled(false)
            }
            // Redraws the dialog so the changed enabled state of the prefix field becomes visible.
            dialog.notifyDataSetChanged()
        }

        val itemImportPoints = ItemCheckBox(
            context.getString(R.string.geojson_import_points),
            context.getString(R.string.geojson_line_and_area)
        )

        dialog.addItem(itemToggle)
        dialog.addItem(itemTextView)
        dialog.addItem(itemPointNameEd)
        dialog.addItem(itemLineNameEd)
        dialog.addItem(itemAreaNameEd)
        dialog.addItem(itemNamingSpinner)
        dialog.addItem(itemPrefixNameEd)
        dialog.addItem(itemImportPoints)
        dialog.addItem(
            ItemButton(
                context.getString(R.string.import1)
            ) {
                val importPoint = itemToggle.selectedItems.contains(ItemToggle.ToggleButtons.ONE)
                val importLine = itemToggle.selectedItems.contains(ItemToggle.ToggleButtons.TWO)
                val importArea = itemToggle.selectedItems.contains(ItemToggle.ToggleButtons.THREE)
                // At least one geometry type must be selected; otherwise an error toast is shown
                // and the dialog stays open.
                if (importPoint || importLine || importArea) {

                    importGEOJSON(
                        importPoint,
                        importLine,
                        importArea,
                        itemImportPoints.isChecked,
                        itemPointNameEd.text.trim(),
                        itemLineNameEd.text.trim(),
                        itemAreaNameEd.text.trim(),
                        PrefixMode.values()[itemNamingSpinner.getSelectedIndex()],
                        itemPrefixNameEd.text
                    )
                    dialog.dismiss()
                } else {
                    toastShort(context, context.getString(R.string.no_items_selected), Toasty.Type.ERROR)
                }
            }
        )

        dialog.show()
    }

    private fun importGEOJSON(
        importPoint: Boolean,
        importLine: Boolean,
        importArea: Boolean,
        importPointsForLineAndArea: Boolean,
        pointNamePre: String,
        lineNamePre: String,
        areaNamePre: String,
        selectedPrefixMode: PrefixMode,
        prefix: String
    ) {
        val progressDialog = CustomProgressDialog(context)
        progressDialog.setMax(0)

        progressDialog.setTitle(context.getString(R.string.load_data_from_file))

        // The run block builds a GEOJSONParser for the uri with the three type flags. Its first
        // callback receives the parsed points, lines, areas and the file name, and its second
        // callback ends the import with onTerminate(true).
        progressDialog.setRun {
            GEOJSONParser(
                mUri,
                importPoint,
                importLine,
                importArea,
                { pointsModel: List<Point>, linesModel: List<MultiPoint>, areasModel: List<MultiPoint>, fileName: String ->
                    val prefixP = when (selectedPrefixMode) {
                        PrefixMode.NONE -> ""
                        // Every ".geojson" occurrence is removed, case-sensitively, so
                        // "roads.geojson" gives the prefix "roads-".
                        PrefixMode.FILE_NAME -> "${fileName.replace(".geojson", "")}-"
                        // An empty prefix still yields "-", so names start with a dash.
                        PrefixMode.PREFIX -> "${prefix}-"
                    }

                    // Points get the base name after the prefix, so with prefix "roads-" the
                    // unnamed fifth point becomes "roads-P5". Each point is sent to the listener
                    // in its own update.
                    convertPoints(pointsModel, prefixP + pointNamePre, prefixP).forEach {
                        progressDialog.update(it, true)
                    }

                    val lines = arrayListOf<ModelMultipoint>()
                    // Empty lines are skipped, but the index still counts them, so an unnamed line
                    // after one skipped line is numbered 2, not 1.
                    linesModel.forEachIndexed { index, it ->
                        if (it.points.isNotEmpty()) {
                            lines.add(ModelMultipoint().apply {
                                val name = if (it.name?.isNotEmpty() == true) {
                                    "$prefixP${it.name}"
                                } else {
                                    "$prefixP$lineNamePre${index + 1}"
                                }
                                // Unnamed vertices of line "roads-L2" become "roads-L2-P1",
                                // "roads-L2-P2" and so on, while named vertices get only the
                                // prefix plus their own name.
                                points = convertPoints(it.points, "$name-P", prefixP)
                                // Type 0 marks a line and type 1 marks an area; the consumer of
                                // onMultiPointCreated tells them apart by this value.
                                type = 0 // line
                                this.name = name
                            })
                        }
                    }
                    // All lines go to the listener in a single update, even when the list is
                    // empty, together with the checkbox flag.
                    progressDialog.update(ImportMultiPointKML(lines, importPointsForLineAndArea), true)
                    val areas = arrayListOf<ModelMultipoint>()
                    areasModel.forEachIndexed { index, it ->
                        if (it.points.isNotEmpty()) {
                            areas.add(ModelMultipoint().apply {
                                val name = if (it.name?.isNotEmpty() == true) {
                                    "$prefixP${it.name}"
                                } else {
                                    "$prefixP$areaNamePre${index + 1}"
                                }
                                points = convertPoints(it.points, "$name-P", prefixP)
                                type = 1 // area
                                this.name = name
                            })
                        }
                    }
                    // Areas follow the same single-update path as lines, after them.
                    progressDialog.update(ImportMultiPointKML(areas, importPointsForLineAndArea), true)
                },
                { onTerminate(true) })
        }

        progressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
            // The listener is the single point where progress updates become callbacks, and the
            // order of the branches below decides how each object is treated.
            override fun onUpdate(passObject: Any?) {
                if (passObject != null) {
                    if (passObject is ModelPoint) {

                        onPointCreated(passObject)

                    } else if (passObject is ImportMultiPointKML) {

                        onMultiPointCreated(passObject.model, passObject.importPoints)

                    } else if (passObject == "finish") {

                        onTerminate(false)

                    } else {
                        // Any other non-null object is treated as an error message, shown as a
                        // toast before the import ends.
                        showToast(context, passObject.toString(), Toasty.Type.ERROR)
                        onTerminate(true)
                    }
                } else {
                    onLayerCreated("", 0)
                }
            }
        })

        progressDialog.start()
    }

    /**
     * Converts parsed points into import-class ModelPoints, using the name argument plus a
     * one-based index for points without a name.
     */
    private fun convertPoints(
        points: List<Point>,
        name: String,
        prefixP: String
    ): ArrayList<ModelPoint> {
        val modelPoints = ArrayList<ModelPoint>()
        for ((index, point) in points.withIndex()) {
            val model = ModelPoint(PointClass.IMPORT).apply {
                // The GeoJSON x value becomes the longitude and y becomes the latitude.
                lon = point.x
                lat = point.y
                height = point.height
                // A point's own non-empty name wins and gets only the prefix; a null or empty name
                // falls back to the generated name.
                this.name = if (point.name?.isNotEmpty() == true) {
                    "$prefixP${point.name}"
                } else {
                    "$name${index + 1}"
                }
            }
            modelPoints.add(model)
        }
        return modelPoints
    }

    /**
     * Wraps a list together with the import flag so it can travel through the untyped update
     * channel and be told apart from a ModelPoint.
     */
    data class ImportMultiPointKML(val model: List<ModelMultipoint>, val importPoints: Boolean)
    /**
     * The declaration order of these constants sets the spinner order and the hard-coded index 2
     * check.
     */
    enum class PrefixMode(@StringRes val resId: Int) {
        NONE(R.string.none),
        FILE_NAME(R.string.file_name),
        PREFIX(R.string.prefix),
    }

}
