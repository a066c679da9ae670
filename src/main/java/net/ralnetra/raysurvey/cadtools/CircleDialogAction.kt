/*
 * Checks the centre-and-radius circle dialog's inputs and, if the name, radius and step pass,
 * draws the circle inside a progress dialog. The step is converted to degrees in length mode and
 * then checked against zero and a 45 degree limit. The run block scales the radius by the combined
 * scale factor at modelPoint and then calls CircleUtil.getCircleData. CircleDataCallback stores
 * the results. CircleDialogUpdateListener closes the dialogs on a non-null update.
 */
package net.ralnetra.raysurvey.cadtools

import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.spatialite.CircleUtil
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong

/**
 * modelPoint gives the position for the scale factor; centerPoint is the centre passed to
 * CircleUtil.
 */
class CircleDialogAction(
    private val itemRadius: ItemEditText,
    private val itemStepMode: ItemSpinner,
    private val itemStep: ItemEditText,
    private val itemName: ItemEditText,
    private val cadToolsHandler: CadToolsHandler,
    private val modelPoint: ModelPoint,
    private val centerPoint: GeoPoint,
    private val itemDrawMode: ItemSpinner,
    private val configDialog: ConfigDialog
) : () -> Unit {

    override fun invoke() {
        // Unscaled radius, used here only for the max segment message; the run block parses
        // itemRadius again.
        val radius = itemRadius.text.toDoubleOrZero()
        var step = 0.0
        if (itemStepMode.selectedIndex == 0) {
            // Length mode divides the segment length by the radius: 5 on a radius of 20 is 0.25
            // rad, about 14.32 degrees. A radius of 0 makes this infinite or NaN.
            step = Math.toDegrees(itemStep.text.toDoubleOrZero() / itemRadius.text.toDoubleOrZero())
        } else {
            step = itemStep.text.toDoubleOrZero()
        }
        // Name, radius and step must all be filled in; otherwise only a warning toast appears.
        if (itemName.text.isNotEmpty() && itemRadius.text.isNotEmpty() && itemStep.text.isNotEmpty()) {
            // Written as !(step > 0) so that a NaN step, such as 0 divided by a 0 radius, is
            // rejected along with zero and negative values.
            if (!(step > 0)) {
                toastLong(
                    cadToolsHandler.context,
                    R.string.please_insert_valid_value, Toasty.Type.ERROR
                )
            } else if (itemStepMode.selectedIndex == 1 && step > 45) {
                // An infinite step from a zero radius does not reach here; it fails the
                // length-mode branch below.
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

                val progressDialog = CustomProgressDialog(cadToolsHandler.context)
                progressDialog.setStyle(0)
                progressDialog.setCancelable(false)
                progressDialog.setRun {
                    // Computed inside the run block, so the scale factor is looked up only after
                    // validation passes.
                    val combinedFactor = Corrections.combinedScaleFactor(
                        GeoPoint(
                            modelPoint.lon,
                            modelPoint.lat,
                            modelPoint.height
                        ), MapUtils().getUtmZoneNumberById(cadToolsHandler.storageManager.project.spatialReference)
                    )
                    // Multiplied by the factor, e.g. 50 with 0.9996 becomes 49.98; the step angle
                    // above came from the unscaled radius.
                    val realRad = itemRadius.text.toDoubleOrZero() * combinedFactor

                    CircleUtil.getCircleData(
                        itemName.text,
                        centerPoint,
                        realRad,
                        step,
                        cadToolsHandler.storageManager.project.spatialReference,
                        CircleDataCallback(
                            itemDrawMode,
                            itemName,
                            cadToolsHandler,
                            progressDialog
                        )
                    )
                }
                // Attached before start() so that a non-null update closes the config dialog and
                // the tool.
                progressDialog.setOnUpdateListener(
                    CircleDialogUpdateListener(
                        configDialog,
                        cadToolsHandler
                    )
                )
                progressDialog.start()
            }
        } else {
            toastLong(
                cadToolsHandler.context,
                R.string.please_fill_all_fields,
                Toasty.Type.WARNING
            )
        }
    }
}
