/*
 * Checks that a name was entered, then builds rectangle data from three picked points while a
 * non-cancelable progress dialog runs. As a () -> Unit, the class is invoked directly; each call
 * either shows a warning or starts one progress run. The builder's result goes to
 * RectAngleDataCallback, which is also given the progress dialog, while progress updates go to
 * RectAngleDialogUpdateListener along with the config dialog.
 */
package net.ralnetra.raysurvey.cadtools

import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.spatialite.RectangleUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toastShort
import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner

class RectAngleDialogAction(
    private val itemName: ItemEditText,
    private val handler: CadToolsHandler,
    private val pointA: GeoPoint,
    private val pointB: GeoPoint,
    private val pointC: GeoPoint,
    private val itemDrawMode: ItemSpinner,
    private val itemCalculatedPoint: ItemCheckBox,
    private val dialog: ConfigDialog
) : () -> Unit {

    override fun invoke() {
        // Only an empty name is rejected; the draw-mode and checkbox values are passed on without
        // checks here.
        if (itemName.text.isEmpty()) {
            toastShort(
                handler.context,
                R.string.please_fill_all_fields,
                Toasty.Type.WARNING
            )
        } else {
            val progress = CustomProgressDialog(handler.context)
            progress.setStyle(0)
            progress.setCancelable(false)
            // Builds the rectangle from the three picked points and hands the result to the callback
            progress.setRun {
                // The project's spatial reference is read when the run executes, not when invoke
                // is called.
                RectangleUtil.getRectangleDataWithThreePoints(
                    itemName.text,
                    pointA,
                    pointB,
                    pointC,
                    handler.storageManager.project.spatialReference,
                    RectAngleDataCallback(
                        itemDrawMode,
                        itemName,
                        handler,
                        itemCalculatedPoint,
                        progress
                    )
                )
            }
            // The listener is registered before start(), so it is in place before the run can
            // report updates.
            progress.setOnUpdateListener(RectAngleDialogUpdateListener(dialog, handler))
            progress.start()
        }
    }
}
