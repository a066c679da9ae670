/*
 * Builds the dialogs for picking, searching and opening map features (points, polylines and
 * polygons) stored in the project, and sends a chosen feature to a details dialog. Map taps come
 * in through handleFeatureSelection, which opens a single point directly or lists every hit
 * grouped by type. The search dialog fills the three result fields, then showFindResultDialog
 * lists them. Rows in both listings lead to showFeatureData, which reloads the feature by id,
 * opens the point or multipoint details dialog, and passes edits and deletions back to the
 * MapManager.
 */
package net.ralnetra.raysurvey.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemAutoComplete
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.features.RayFeature
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.reports.ActivityReport
import net.ralnetra.raysurvey.views.Utils
import timber.log.Timber

class ShowSelectionFeaturesHelper(val mapManager: MapManager) {
    /**
     * The three result fields hold the last search: null means that type was not searched and
     * empty means it was searched with no match. showSearchDialog writes them and
     * showFindResultDialog reads them.
     */
    private var foundAreas: ArrayList<ModelMultipoint>? = null

    private var foundPoints: ArrayList<ModelPoint>? = null
    private var foundLines: ArrayList<ModelMultipoint>? = null

    companion object {
        /**
         * The callback gets a different value for each choice: the picked list item,
         * measureManager.currentLocation, null for picking on the map, or true for measuring.
         * Callers must tell these apart by type. The measure and current-position buttons appear
         * only when connected to a device, and the map button only when dataList has entries.
         */
        fun showSelectPointTypeDialog(
            context: Context,
            dataList: Array<out Any>,
            isConnectedToDevice: Boolean,
            measureManager: MeasureManager,
            onSelected: (Any?) -> Unit
        ) {
            // The listeners below capture this dialog. Each one invokes the callback first and
            // dismisses after, so the callback runs while the dialog is still showing.
            var dialog = CustomDialog(context, R.string.select_point, dialogMode = CustomDialog.DialogMode.NORMAL)
            dialog.addItem(
                ItemAutoComplete(context.getString(R.string.search), context)
                    .setDataList(dataList)
                    .setOnItemClickListener { parent, _, position, _ ->
                        onSelected.invoke(parent.getItemAtPosition(position))
                        dialog.dismiss()
                    }
            )
            val btnCurrentLoc = ItemButtons(
                context.getString(R.string.currnet_position),
                listener = View.OnClickListener {
                    onSelected.invoke(measureManager.currentLocation)
                    dialog.dismiss()
                }
            )
            val btnSelectPointOnMap = ItemButtons(
                context.getString(R.string.select_point_on_map),
                listener = View.OnClickListener {
                    // Null is the signal for "select on map", which sets it apart from the
                    // current-location result.
                    onSelected.invoke(null)
                    dialog.dismiss()
                }
            )
            val btnMeasure = ItemButtons(
                context.getString(R.string.measure_point),
                listener = View.OnClickListener {
                    // A Boolean true is the signal to start measuring a point rather than a point
                    // value.
                    onSelected.invoke(true)
                    dialog.dismiss()
                }
            )
            // The order of addItem calls sets the order of rows, so measure is listed above
            // current position.
            if (isConnectedToDevice) {
                dialog.addItem(item = btnMeasure)
                dialog.addItem(item = btnCurrentLoc)
            }
            if (dataList.isNotEmpty()) dialog.addItem(item = btnSelectPointOnMap)
            dialog.addItem(
                ItemTextView("")
            )
            dialog.show()
        }


        /**
         * A variant that offers only the autocomplete search. onFind gets the tapped item and,
         * from this method, is never given null, even though its type allows it.
         */
        fun showSearchPointTypeDialog(
            context: Context,
            dataList: Array<out Any>,
            onFind: (Any?) -> Unit
        ) {
            var dialog = CustomDialog(context, R.string.select_point, dialogMode = CustomDialog.DialogMode.NORMAL)
            dialog.addItem(
                ItemAutoComplete(context.getString(R.string.search), context)
                    .setDataList(dataList)
                    .setOnItemClickListener { parent, _, position, _ ->
                        onFind(parent.getItemAtPosition(position))
                        dialog.dismiss()
                    }
            )
            dialog.addItem(
                ItemTextView("")
            )
            dialog.addItem(
                ItemTextView("")
            )
            dialog.addItem(
                ItemTextView("")
            )
            dialog.addItem(
                ItemTextView("")
            )
            dialog.show()
        }
    }

    /**
     * Lists every feature that was hit, under a disabled header per type, and adds a group only
     * when it has entries. If all three lists are empty, the dialog shows only its title. These
     * local vals shadow the search-result fields and leave them untouched.
     */
    private fun showDialogPointSelection(
        context: Context,
        points: List<Long>,
        polylines: List<Long>,
        polygons: List<Long>,
        storageManager: StorageManager,
        onTakePhoto:(Long,Boolean)->Unit
    ) {
        val foundPoints = storageManager.project.getPointsByIds(points, false)
        val foundLines = storageManager.project.getAllMultipoints(polylines)
        val foundAreas = storageManager.project.getAllMultipoints(polygons)
        val dialog = CustomDialog(context, R.string.select_feature, dialogMode = CustomDialog.DialogMode.NORMAL)
        if (foundPoints.size > 0) {
            // The header is disabled so it shows as a label and cannot be tapped like the feature
            // rows.
            dialog.addItem(ItemTextView(context.getString(R.string.points)).setEnable(false))
            for (rayPoint in foundPoints) {
                dialog.addItem(ItemTextView(rayPoint.name).setOnClickListener(
                    View.OnClickListener {
                        // The list is dismissed before the details dialog opens, so only one
                        // dialog is on screen. Stakeout is offered (true) only for points; lines
                        // and areas pass false below.
                        dialog.dismiss()
                        showFeatureData(
                            rayPoint.id,
                            RayFeature.FeatureType.POINT,
                            context,
                            true,
                            storageManager,
                            null,
                            onTakePhoto
                        )
                    }))
            }
        }

        if (foundLines.size > 0) {
            dialog.addItem(ItemTextView(context.getString(R.string.lines)).setEnable(false))
            for (rayPolyline in foundLines) {
                dialog.addItem(ItemTextView(rayPolyline.name).setOnClickListener(
                    View.OnClickListener {
                        dialog.dismiss()
                        showFeatureData(
                            rayPolyline.id,
                            RayFeature.FeatureType.POLYLINE,
                            context,
                            false,
                            storageManager,
                            null,
                            onTakePhoto
                        )
                    }))
            }
        }

        if (foundAreas.size > 0) {
            dialog.addItem(ItemTextView(context.getString(R.string.areas)).setEnable(false))
            for (rayPolygon in foundAreas) {
                dialog.addItem(ItemTextView(rayPolygon.name).setOnClickListener(
                    View.OnClickListener {
                        dialog.dismiss()
                        showFeatureData(
                            rayPolygon.id,
                            RayFeature.FeatureType.POLYGON,
                            context,
                            false,
                            storageManager,
                            null,
                            onTakePhoto
                        )
                    }))
            }
        }
        dialog.show()
    }

    /**
     * Worked case: points=[42] with no lines or polygons skips the list, loads point 42 and opens
     * its details with stakeout. If id 42 is not in storage, nothing is shown. Any other mix,
     * including all three lists empty, goes to the grouped listing.
     */
    fun handleFeatureSelection(
        context: Context,
        points: List<Long>,
        polylines: List<Long>,
        polygons: List<Long>,
        storage: StorageManager,
        onTakePhoto:(Long,Boolean)->Unit
    ) {
        if (points.size == 1 && polylines.isEmpty() && polygons.isEmpty()) {
            val features = storage.project.getPointsByIds(points, false)
            // An id that no longer matches a stored point ends the call silently.
            if (features.isEmpty()) return
            val rayPoint = features[0]
            showFeatureData(
                rayPoint.id,
                RayFeature.FeatureType.POINT,
                context,
                true,
                storage,
                null,
                onTakePhoto
            )
        } else {
            showDialogPointSelection(context, points, polylines, polygons, storage,onTakePhoto)
        }
    }

    /**
     * Reloads the feature by id instead of using the caller's object, so the dialog shows stored
     * data. It returns without any message if the "Data List" template or the project model is
     * missing. POINT opens the point details, and every other type is loaded as a multipoint.
     * Every caller in this class passes null for onStakeout.
     */
    fun showFeatureData(
        id: Long,
        type: RayFeature.FeatureType,
        context: Context,
        showStakeout: Boolean,
        storage: StorageManager,
        onStakeout: ((point: ModelPoint) -> Unit)? = null,
        onTakePhoto:(Long,Boolean)->Unit
    ) {

        val dataListTemplate = ColumnsUtil.getTemplate("Data List") ?: return
        // Only the presence of the project model is checked here; its value is not used
        // afterwards.
        storage.project.projectModel ?: return
        val spatialReference = storage.project.spatialReference
        if (type == RayFeature.FeatureType.POINT) {
            val points = storage.project.getPointsByIds(listOf(id), false)
            // An id with no stored point shows nothing.
            if (points.size > 0) {
                val rayPoint = points[0]
                Utils.showPointDetailsDialog(
                    context,
                    dataListTemplate,
                    spatialReference,
                    rayPoint,
                    false,
                    showStakeout,
                    storage = storage,
                    onStakeout = onStakeout,
                    onUpdate = {
                        mapManager.updatePoint(it)
                    },
                    onDelete = {
                        val result = storage.project.deletePoint(rayPoint.id)
                        if (result) {
                            // The point is removed from the map only after storage reports
                            // success, so the map never drops a point that is still stored.
                            mapManager.deletePoint(rayPoint.id)
                            context.toastShort(
                                R.string.deleted_success,
                                Toasty.Type.SUCCESS
                            )
                        } else {
                            context.toastShort(
                                R.string.can_not_delete,
                                Toasty.Type.ERROR
                            )
                            Timber.e("Could not delete feature!")
                        }
                    },
                    onAttach = null,
                    onTakePhotoForMultiPoint = onTakePhoto
                )
            }
        } else {
            // Polylines and polygons are both loaded through getAllMultipoints; type only changes
            // the report parameters below.
            val multiPoints = storage.project.getAllMultipoints(
                listOf(id)
            )
            if (multiPoints.size > 0) {
                val multiPoint = multiPoints[0]
                // The report action needs context to be an Activity, because the cast throws
                // otherwise. It starts ActivityReport with "id" 2 for a polygon and 1 for anything
                // else, filtered to this multipoint, with request code 2.
                Utils.showMultiPointDetailsDialog(
                    context,
                    dataListTemplate,
                    spatialReference,
                    multiPoint,
                    storage,
                    onUpdate = {
                        mapManager.updateMultiPoint(it)
                    },
                    onReport = {
                        (context as Activity).startActivityForResult(
                            Intent(context, ActivityReport::class.java)
                                .putExtra(
                                    "id",
                                    if (type == RayFeature.FeatureType.POLYGON) 2
                                    else 1
                                )
                                .putExtra("filterMultiPointId", multiPoint.id),
                            2
                        )
                    },
                    onTakePhotoForMultiPoint = onTakePhoto
                )
            }
        }

    }


    /**
     * Point picker that returns a point through onSelect. With exactly one match, onSelect runs at
     * once and no dialog is shown. With several, a list is shown and a tap dismisses it before
     * calling onSelect. With none, a dialog with only its title appears.
     */
    fun showDialogPointSelection(
        context: Context,
        points: List<Long>,
        storage: StorageManager,
        onSelect: ((rayPoint: ModelPoint) -> (Unit))
    ) {
        val foundPoints = storage.project.getPointsByIds(points, false)
        // The dialog is created before the size check, so in the single-match case it is built but
        // never shown.
        val dialog = CustomDialog(context, R.string.select_point, dialogMode = CustomDialog.DialogMode.NORMAL)
        if (foundPoints.size == 1) {
            onSelect.invoke(foundPoints[0])
            return
        }
        if (foundPoints.size > 0) {
            dialog.addItem(ItemTextView(context.getString(R.string.points)).setEnable(false))
            for (rayPoint in foundPoints) {
                dialog.addItem(ItemTextView(rayPoint.name).setOnClickListener(
                    View.OnClickListener {
                        dialog.dismiss()
                        onSelect.invoke(rayPoint)
                    }))
            }
        }
        dialog.show()
    }

    /**
     * Shows a name field, one checkbox per feature type (only points checked at first) and
     * Find/Cancel buttons. Results go into the shared fields, not to a callback.
     */
    fun showSearchDialog(
        context: Context,
        storage: StorageManager,
        onTakePhoto:(Long,Boolean)->Unit
    ) {
        val dialog = CustomDialog(context, R.string.find, dialogMode = CustomDialog.DialogMode.NORMAL)

        val edtFindInput = ItemEditText(context.getString(R.string.name))
        val cbPoints = ItemCheckBox(context.getString(R.string.points), isChecked = true)
        val cbLines = ItemCheckBox(context.getString(R.string.lines))
        val cbAreas = ItemCheckBox(context.getString(R.string.areas))
        // The fields are cleared before each search so a type left unchecked stays null. Without
        // this, the result dialog would show matches from an earlier search.
        foundPoints = null
        foundLines = null
        foundAreas = null
        var btnFind = ItemButtons(
            context.getString(R.string.find),
            context.getString(R.string.cancel),
            listener = View.OnClickListener { v ->
                // item_btn1 is the find button; any other button only closes the dialog
                if (v.id == R.id.item_btn1) {
                    // Each query runs only when its box is checked, so the matching field stays
                    // null otherwise.
                    if (cbPoints.isChecked) {
                        foundPoints = storage.project
                            .getSomePoints(edtFindInput.text, null, Long.MAX_VALUE, 10)
                    }
                    if (cbLines.isChecked) {
                        foundLines = storage.project
                            .getSomePolylines(edtFindInput.text, Long.MAX_VALUE, 10)
                    }
                    if (cbAreas.isChecked) {
                        foundAreas = storage.project
                            .getSomePolygons(edtFindInput.text, Long.MAX_VALUE, 10)
                    }
                    // The result dialog opens when at least one type was searched, even if every
                    // list came back empty, so the "no … found" rows can appear. With no box
                    // checked, the dialog just closes.
                    if (foundPoints != null || foundLines != null || foundAreas != null)
                        showFindResultDialog(context, storage,onTakePhoto)
                }
                // Dismiss runs for either button and after the result dialog has been opened.
                dialog.dismiss()

            }
        )

        dialog.addItem(edtFindInput)
        dialog.addItem(cbPoints)
        dialog.addItem(cbLines)
        dialog.addItem(cbAreas)
        dialog.addItem(btnFind)
        dialog.addItem(ItemTextView(context.getString(R.string.search_results_are_limited)))
        dialog.show()
    }

    /**
     * Reads the result fields at call time. A null field leaves its section out, an empty one adds
     * a disabled "no … found" row, and otherwise a disabled header is followed by tappable names.
     * The !! uses depend on the fields staying unchanged between the null check and the loop,
     * which holds as long as nothing else writes them while this method runs.
     */
    private fun showFindResultDialog(context: Context, storageManager: StorageManager,onTakePhoto:(Long,Boolean)->Unit) {
        val dialog = CustomDialog(context, R.string.find_result, dialogMode = CustomDialog.DialogMode.NORMAL)
        if (foundPoints != null) {
            if (foundPoints!!.size == 0) {
                dialog.addItem(ItemTextView(context.getString(R.string.no_points_found)).setEnable(false))
            } else {
                dialog.addItem(ItemTextView(context.getString(R.string.points)).setEnable(false))
                for (rayPoint in foundPoints!!) {
                    dialog.addItem(ItemTextView(rayPoint.name).setOnClickListener(
                        View.OnClickListener {
                            // As in the map listing, the result dialog closes before the feature
                            // details open; only points get stakeout.
                            dialog.dismiss()
                            showFeatureData(
                                rayPoint.id,
                                RayFeature.FeatureType.POINT,
                                context,
                                true,
                                storageManager,
                                null,
                                onTakePhoto
                            )
                        }))
                }
            }
        }

        // Lines follow points, so section order stays fixed whatever the search returned.
        if (foundLines != null) {
            if (foundLines!!.size == 0) {
                dialog.addItem(ItemTextView(context.getString(R.string.no_lines_found)).setEnable(false))
            } else {
                dialog.addItem(ItemTextView(context.getString(R.string.lines)).setEnable(false))
                for (rayPolyline in foundLines!!) {
                    dialog.addItem(ItemTextView(rayPolyline.name).setOnClickListener(
                        View.OnClickListener {
                            dialog.dismiss()
                            showFeatureData(
                                rayPolyline.id,
                                RayFeature.FeatureType.POLYLINE,
                                context,
                                false,
                                storageManager,
                                null,
                                onTakePhoto
                            )
                        }))
                }
            }

        }

        // Areas come last; each row opens the multipoint details as POLYGON, which later sets the
        // report "id" to 2.
        if (foundAreas != null) {
            if (foundAreas!!.size == 0) {
                dialog.addItem(ItemTextView(context.getString(R.string.no_areas_found)).setEnable(false))
            } else {
                dialog.addItem(ItemTextView(context.getString(R.string.areas)).setEnable(false))
                for (rayPolygon in foundAreas!!) {
                    dialog.addItem(ItemTextView(rayPolygon.name).setOnClickListener(
                        View.OnClickListener {
                            dialog.dismiss()
                            showFeatureData(
                                rayPolygon.id,
                                RayFeature.FeatureType.POLYGON,
                                context,
                                false,
                                storageManager,
                                null,
                                onTakePhoto
                            )
                        }))
                }
            }
        }
        // The dialog is shown even if only "no … found" rows were added.
        dialog.show()
    }
}
