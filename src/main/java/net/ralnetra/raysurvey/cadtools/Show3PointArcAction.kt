/*
 * Validates the arc form, then runs arc generation through three points inside a non-cancelable
 * spinner progress dialog. A trailing duplicate is removed from the generated points. The points
 * are then stored and drawn either as one multipoint or as separate points, with an optional
 * projected center point, using the same storage flow as the circle callback written inline. Once
 * a non-null update arrives, the dialog's update listener closes the config dialog and the
 * handler.
 */
package net.ralnetra.raysurvey.cadtools

import android.app.ProgressDialog
import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.spatialite.ArcUtil
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong

class Show3PointArcAction(
    private val itemName: ItemEditText,
    private val itemStep: ItemEditText,
    private val handler: CadToolsHandler,
    private val pointA: GeoPoint,
    private val pointB: GeoPoint,
    private val pointC: GeoPoint,
    private val itemStepMode: ItemSpinner,
    private val itemDrawMode: ItemSpinner,
    private val itemCenterPoint: ItemCheckBox,
    private val configDialog: ConfigDialog,
) : () -> Unit {
    override fun invoke() {
        // Both name and step must be filled; otherwise only a warning toast is shown.
        if (itemName.text.isNotEmpty() && itemStep.text.isNotEmpty()) {
            // Only the exact text 0 is rejected here, with an error toast and no progress dialog.
            if (itemStep.text == "0") {
                handler.context.toastLong(
                    R.string.please_insert_valid_value, Toasty.Type.ERROR
                )
                return
            }
            val progressDialog = CustomProgressDialog(handler.context)
            progressDialog.setStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog.setCancelable(false)
            progressDialog.setRun {
                // Step mode index 0 is passed as the boolean flag, and the step text is parsed
                // with a zero fallback; the callback receives the generated points and the center.
                ArcUtil.getArcDataWithThreePoints(
                    itemName.text, pointA, pointB, pointC,
                    itemStepMode.selectedIndex == 0, itemStep.text.toDoubleOrZero(),
                    handler.storageManager.project.spatialReference,
                ) { pointsList: MutableList<ModelPoint>, centerPoint: GeoPoint ->

                    val mapUtils = MapUtils()
                    // An empty result stores nothing and never updates the dialog.
                    if (pointsList.isNotEmpty()) {
                        // Only the last two points are compared, so at most one trailing point is
                        // removed.
                        val lastPointsList = pointsList.takeLast(2)
                        if (lastPointsList.size == 2) {
                            val geoPointList = arrayListOf(
                                GeoPoint(
                                    lastPointsList[0].lon,
                                    lastPointsList[0].lat,
                                    lastPointsList[0].height,
                                ), GeoPoint(
                                    lastPointsList[1].lon,
                                    lastPointsList[1].lat,
                                    lastPointsList[1].height,
                                )
                            )
                            //sometimes the last point is completely duplicate to the distance 0 so here we delete it.
                            val distance = mapUtils.gridLength(
                                geoPointList,
                                handler.storageManager.project.spatialReference,
                            )

                            // The distance is the grid length in the project spatial reference;
                            // for example, two final points at identical coordinates give 0, which
                            // is at most 0.001, so the last point is dropped.
                            if (distance <= 0.001 && pointsList.isNotEmpty()) {
                                pointsList.removeLast()
                            }
                        }
                        // Draw mode index 0 stores each point as a member, then groups all of them
                        // into one multipoint.
                        if (itemDrawMode.selectedIndex == 0) {
                            val pointIdsList = arrayListOf<Long>()
                            for (modelPoint in pointsList) {
                                handler.storageManager.project.storeMultipointPoint(modelPoint)
                                pointIdsList.add(modelPoint.id)
                            }
                            val modelMultipoint = ModelMultipoint(
                                0L,
                                itemName.text,
                                StringFormatUtils.getCurrentDateUS(),
                                0,
                                null
                            )
                            // Member ids are attached before storing so that the saved multipoint
                            // refers to the stored points.
                            modelMultipoint.pointIDs = pointIdsList
                            handler.storageManager.project.storeMultipoint(modelMultipoint)
                            MapManager.instance?.addMultiPoint(modelMultipoint)
                        } else {
                            // Unlike the circle flow, no closing point is removed here beyond the
                            // duplicate check above.
                            for (modelPoint in pointsList) {
                                handler.storageManager.project.storePoint(modelPoint)
                                MapManager.instance?.addPoint(modelPoint)
                            }
                        }
                        if (itemCenterPoint.isChecked) {
                            val xyProjection = mapUtils.project(
                                centerPoint.x,
                                centerPoint.y,
                                handler.storageManager.project.spatialReference,
                                UTMZone.WGS84.wkid,
                            )
                            // A next name such as ARC3 would become arc-center3.
                            val arcCenterPointName =
                                handler.measureManager.getNextPointName(PointClass.ARC)
                                    .replace("ARC", "arc-center")
                            val modelPoint = ModelPoint(PointClass.ARC)
                            modelPoint.lat = xyProjection.y
                            modelPoint.lon = xyProjection.x
                            // The center height comes from pointA rather than from the arc points.
                            modelPoint.height = pointA.height
                            modelPoint.name = arcCenterPointName
                            handler.storageManager.project.storePoint(modelPoint)
                            MapManager.instance?.addPoint(modelPoint)
                        }
                        // The update is called only after all points, including the optional
                        // center, have been stored.
                        progressDialog.update(true, false)
                    }
                }
            }
            // The listener is registered before start, so it is in place before the run block can
            // call update.
            progressDialog.setOnUpdateListener { passObject ->
                if (passObject != null) {
                    configDialog.dismiss()
                    handler.isOpenTempDialog = false
                    handler.close()
                }
            }
            progressDialog.start()
        } else {
            handler.context.toastLong(
                R.string.please_fill_all_fields,
                Toasty.Type.WARNING,
            )
        }

    }

}
