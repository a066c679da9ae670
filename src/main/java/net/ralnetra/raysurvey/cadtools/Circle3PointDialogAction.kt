/*
 * Checks the three-point circle dialog's inputs and, if they pass, starts a progress dialog that
 * builds the circle through the three picked points. ArcUtil supplies the centre and radius. The
 * step mode spinner decides whether the step field is a segment length, turned into an angle, or
 * an angle in degrees. The run block passes the circle data to CircleCompleteCallback, and
 * CircleUpdateListener receives the dialog's updates.
 */
package net.ralnetra.raysurvey.cadtools

import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.spatialite.ArcUtil
import net.ralnetra.raysurvey.spatialite.CircleUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong

/**
 * Implements () -> Unit, so callers run it with invoke(); the item fields are read only when it
 * runs, so it sees whatever was entered by then.
 */
class Circle3PointDialogAction(
    private val pointA: GeoPoint,
    private val pointB: GeoPoint,
    private val pointC: GeoPoint,
    private val itemStepMode: ItemSpinner,
    private val cadToolsHandler: CadToolsHandler,
    private val itemStep: ItemEditText,
    private val itemName: ItemEditText,
    private val itemDrawMode: ItemSpinner,
    private val itemCenterPoint: ItemCheckBox,
    private val configDialog: ConfigDialog
) : () -> Unit {
    override fun invoke() {
        // Centre and radius both come from the constructor points pointA, pointB and pointC.
        val centerPoint = ArcUtil.calculateCircleCenterPoint(pointA, pointB, pointC)

        var radius =
            ArcUtil.calculateCircleRadius(centerPoint, pointA, pointB, pointC)
        // Keeps the radius from before the scale correction below; the corrected value feeds only
        // the step angle and the max segment message.
        val pointsRadius = radius
        var step = 0.0

        // Index 0 treats the step field as a segment length in the radius's units and converts it
        // to an angle; index 1 takes it as degrees.
        if (itemStepMode.selectedIndex == 0) {
            val zone =
                cadToolsHandler.storageManager.project.spatialReference
            // Average combined scale factor of the three picked points
            val combinedFactor = (Corrections.combinedScaleFactor(
                GeoPoint(
                    cadToolsHandler.pointList[0].lon,
                    cadToolsHandler.pointList[0].lat,
                    cadToolsHandler.pointList[0].height
                ), MapUtils().getUtmZoneNumberById(zone)
            ) + Corrections.combinedScaleFactor(
                GeoPoint(
                    cadToolsHandler.pointList[1].lon,
                    cadToolsHandler.pointList[1].lat,
                    cadToolsHandler.pointList[1].height
                ), MapUtils().getUtmZoneNumberById(zone)
            ) + Corrections.combinedScaleFactor(
                GeoPoint(
                    cadToolsHandler.pointList[2].lon,
                    cadToolsHandler.pointList[2].lat,
                    cadToolsHandler.pointList[2].height
                ), MapUtils().getUtmZoneNumberById(zone)
            )) / 3
            // Dividing by the average factor rescales the radius: factors 0.9996, 0.9998 and
            // 1.0000 average 0.9998, so a radius of 100 becomes about 100.02.
            radius /= combinedFactor
            // Length over radius gives radians, then degrees: a 2 unit segment on a 10 unit radius
            // is 0.2 rad, about 11.46 degrees.
            step = Math.toDegrees(itemStep.text.toDoubleOrZero() / radius)
        } else {
            // In degree mode the field's number is the step as it stands.
            step = itemStep.text.toDoubleOrZero()
        }


        // Name and step must both be filled in; otherwise only a warning toast appears and nothing
        // is drawn.
        if (itemName.text.isNotEmpty() && itemStep.text.isNotEmpty()) {

            // A zero or negative step is rejected here.
            if (step <= 0) {
                toastLong(
                    cadToolsHandler.context,
                    R.string.please_insert_valid_value, Toasty.Type.ERROR
                )
            } else if (itemStepMode.selectedIndex == 1 && step > 45) {
                // Both modes cap a step at 45 degrees; degree mode shows a fixed message, length
                // mode reports the longest segment, e.g. about 7.85 on a radius of 10.
                toastLong(cadToolsHandler.context, R.string.max_degree, Toasty.Type.ERROR)
            } else if (itemStepMode.selectedIndex == 0 && step > 45) {
                // Arc length of a 45 degree step
                toastLong(
                    cadToolsHandler.context,
                    cadToolsHandler.context.getString(
                        R.string.max_segment,
                        radius * (Math.PI / 4)
                    ), Toasty.Type.ERROR
                )
            } else {
                // All setup happens before start(): style 0, non-cancelable, the run block that
                // computes the circle and the update listener.
                val progressDialog = CustomProgressDialog(cadToolsHandler.context)
                progressDialog.setStyle(0)
                progressDialog.setCancelable(false)
                progressDialog.setRun {
                    // In both modes the circle is drawn with the raw radius from the points.
                    CircleUtil.getCircleDataWithThreePoints(
                        itemName.text,
                        pointA, pointB, pointC,
                        pointsRadius, step,
                        cadToolsHandler.storageManager.project.spatialReference,
                        CircleCompleteCallback(
                            itemDrawMode,
                            itemName,
                            cadToolsHandler,
                            itemCenterPoint,
                            progressDialog,
                            pointA
                        )
                    )
                }
                progressDialog.setOnUpdateListener(
                    CircleUpdateListener(
                        configDialog,
                        cadToolsHandler
                    )
                )
                progressDialog.start()
            }
        } else {
            // Reached when the name or the step field is empty.
            toastLong(
                cadToolsHandler.context,
                R.string.please_fill_all_fields,
                Toasty.Type.WARNING
            )
        }
    }

}
