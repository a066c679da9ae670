/*
 * Shows a KML import settings dialog as soon as the class is constructed, then parses the file and
 * hands the results back only through the constructor callbacks. The dialog collects which
 * geometry kinds to read, a naming mode with an optional prefix, and whether line and area
 * vertices should also be imported. The Import button passes these choices to importKML. That
 * method runs KMLParser inside a CustomProgressDialog and converts parsed points, lines and areas
 * into ModelPoint and ModelMultipoint objects, pushing each through the dialog's update call. The
 * registered update listener then routes every object it receives to the matching callback by its
 * type.
 */
package net.ralnetra.raysurvey.files.imports

import android.content.Context
import android.net.Uri
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButton
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemToggle
import net.ralnetra.convertor.kml.KMLParser
import net.ralnetra.convertor.models.Point
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastShort

class ImportUtilKML(
    private val mUri: Uri,
    internal val context: Context,
    val onLayerCreated: (layerName: String, feature: Int) -> Unit,
    val onPointCreated: (model: ModelPoint) -> Unit,
    val onMultiPointCreated: (model: List<ModelMultipoint>, importPoints: Boolean) -> Unit,
    val onTerminate: (isFailed: Boolean) -> Unit
) {

    /**
     * Creating an instance opens the dialog immediately, so it must be constructed where an
     * Android dialog may be shown.
     */
    init {
        showKMLDialog()
    }

    private fun showKMLDialog() {

        val dialog = CustomDialog(
            context,
            R.string.kml_import_setting,
            R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL, onHelpRequest = {
                startHelpActivity(context, "help-import-kml")
            })

        val toggleEdt = ItemToggle(
            context.getString(R.string.geojson_import_items), context.getString(R.string.point),
            context.getString(R.string.line), context.getString(R.string.area),
            null, false, null, true
        )
        val textView = ItemTextView(context.getString(R.string.naming_config))

        // Labels are built in enum declaration order, so a spinner position is also an index into
        // PrefixMode.values().
        val modes = PrefixMode.values()
            .map { context.getString(it.resId) }
            .toTypedArray()
        // Starts disabled; only the spinner listener below turns it on, when the PREFIX label is
        // picked.
        val prefixItemEdt = ItemEditText(context.getString(R.string.prefix), "").setEnabled(false)
        val pointItemSpinner =
            ItemSpinner(
                context.getString(R.string.mode),
                modes
            ) { position, _ ->
                // The prefix field is only editable when the "prefix" naming mode is chosen
                if (modes[position] == context.getString(R.string.prefix)) {
                    prefixItemEdt.setEnabled(true)
                } else {
                    prefixItemEdt.setEnabled(false)
                }
                // Refreshes the dialog so the changed enabled state of the prefix field takes
                // effect.
                dialog.notifyDataSetChanged()
            }
        val checkBoxEdt = ItemCheckBox(
            context.getString(R.string.kml_import_points),
            context.getString(R.string.kml_line_and_area)
        )

        dialog.addItem(toggleEdt)
        dialog.addItem(textView)
        dialog.addItem(pointItemSpinner)
        dialog.addItem(prefixItemEdt)
        dialog.addItem(checkBoxEdt)
        dialog.addItem(ItemButton(context.getString(R.string.import1)) {
            // ONE, TWO and THREE follow the point, line and area labels in the order they were
            // given to the toggle.
            val selectedPoint = toggleEdt.selectedItems.contains(ItemToggle.ToggleButtons.ONE)
            val selectedLine = toggleEdt.selectedItems.contains(ItemToggle.ToggleButtons.TWO)
            val selectedArea = toggleEdt.selectedItems.contains(ItemToggle.ToggleButtons.THREE)
            // With nothing selected, only an error toast is shown and the dialog stays open for
            // another try.
            if (!selectedPoint && !selectedLine && !selectedArea) {
                toastShort(
                    context,
                    context.getString(R.string.no_items_selected),
                    Toasty.Type.ERROR
                )
            } else {
                importKML(
                    selectedPoint,
                    selectedLine,
                    selectedArea,
                    checkBoxEdt.isChecked,
                    PrefixMode.values()[pointItemSpinner.selectedIndex],
                    prefixItemEdt.text
                )
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    internal fun importKML(
        hasPoint: Boolean, hasLine: Boolean, hasArea: Boolean, importLineAndAreaPoints: Boolean,
        prefixMode: PrefixMode, prefix: String
    ) {
        val progressDialog = CustomProgressDialog(context)
        progressDialog.setMax(0)
        progressDialog.setTitle(context.getString(R.string.load_data_from_file))
        progressDialog.setRun {
            // A Uri without a path yields an empty string here. The first lambda receives the
            // parsed lists and file name, and the second one reports failure through
            // onTerminate(true).
            KMLParser(
                mUri.path ?: "", hasPoint, hasLine, hasArea, { pointList, lineList, areaList, fileName ->
                    val folderPrefix = when (prefixMode) {
                        PrefixMode.NONE -> ""
                        // For example, "site.kml" gives "site-". Only the exact lowercase ".kml"
                        // is removed, so "Site.KML" gives "Site.KML-".
                        PrefixMode.FILE_NAME -> fileName.replace(".kml", "")+"-"
                        // An empty prefix still adds the dash, giving "-".
                        PrefixMode.PREFIX -> prefix+"-"
                    }
                    // Each point is posted on its own, so onPointCreated fires once per point.
                    for (modelPoint in convertPoints(pointList, folderPrefix)) {
                        progressDialog.update(modelPoint, true)
                    }
                    // Lines without points are dropped. Type 0 marks a line and type 1 an area,
                    // and their vertices carry the same name prefix.
                    val lineListModel = lineList.mapNotNull {
                        if (it.points.isNotEmpty()) {
                            ModelMultipoint().apply {
                                points = convertPoints(it.points, folderPrefix)
                                type = 0
                                name = folderPrefix+it.name
                            }
                        } else null
                    }
                    // The whole line list is posted as one object even when it is empty, so
                    // onMultiPointCreated still fires.
                    progressDialog.update(ImportMultiPointKML(lineListModel, importLineAndAreaPoints), true)
                    val areaListModel = areaList.mapNotNull {
                        if (it.points.isNotEmpty()) {
                            ModelMultipoint().apply {
                                points = convertPoints(it.points, folderPrefix)
                                type = 1
                                name = folderPrefix+it.name
                            }
                        } else null
                    }
                    progressDialog.update(ImportMultiPointKML(areaListModel, importLineAndAreaPoints), true)
                }, { onTerminate(true) })
        }

        progressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
            override fun onUpdate(passObject: Any?) {
                // A null update becomes onLayerCreated with an empty name and 0. The string
                // "finish" ends the import successfully, and any other value is shown as an error
                // toast before onTerminate(true).
                if (passObject == null) {
                    onLayerCreated("", 0)
                } else if (passObject is ModelPoint) {
                    onPointCreated(passObject)
                } else if (passObject is ImportMultiPointKML) {
                    onMultiPointCreated(passObject.model, passObject.importPoints)
                } else if (passObject is String && passObject == "finish") {
                    onTerminate(false)
                } else {
                    showToast(context, "" + passObject, Toasty.Type.ERROR)
                    onTerminate(true)
                }
            }

        })
        progressDialog.start()
    }

    /**
     * Maps x to longitude and y to latitude and marks every result as PointClass.IMPORT. An empty
     * input gives an empty list.
     */
    internal fun convertPoints(
        points: List<Point>,
        prefix: String
    ): ArrayList<ModelPoint> {
        return ArrayList<ModelPoint>().apply {
            for (point in points) {
                val modelPoint = ModelPoint(PointClass.IMPORT)
                modelPoint.lon = point.x
                modelPoint.lat = point.y
                modelPoint.height = point.height
                modelPoint.name = prefix + point.name
                add(modelPoint)
            }
        }
    }

    /**
     * The declaration order here sets both the spinner order and the index lookup in the Import
     * button.
     */
    enum class PrefixMode(val resId: Int) {
        NONE(R.string.none),
        FILE_NAME(R.string.file_name),
        PREFIX(R.string.prefix)
    }

    /**
     * Pairs a multipoint list with the vertex import flag so both travel through the single update
     * channel together.
     */
    data class ImportMultiPointKML(val model: List<ModelMultipoint>, val importPoints: Boolean)
}
