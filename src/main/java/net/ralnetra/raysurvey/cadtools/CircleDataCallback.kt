/*
 * Stores the points of a computed circle, either as one named multipoint or as separate points,
 * then sends the progress dialog an update. The draw mode spinner picks which.
 */
package net.ralnetra.raysurvey.cadtools

import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils

class CircleDataCallback(
    private val itemDrawMode: ItemSpinner,
    private val itemName: ItemEditText,
    private val cadToolsHandler: CadToolsHandler,
    private val progressDialog: CustomProgressDialog
) :
    (MutableList<ModelPoint>, GeoPoint) -> Unit {
    override fun invoke(arcPoints: MutableList<ModelPoint>, centerPoint: GeoPoint) {
        // An empty list stores nothing and sends no progress update.
        if (arcPoints.isNotEmpty()) {
            if (itemDrawMode.selectedIndex == 0) {
                val pointIds = ArrayList<Long>()
                arcPoints.forEach { point ->
                    cadToolsHandler.storageManager.project.storeMultipointPoint(point)
                    // The id is read after storeMultipointPoint, and the ids keep the order of
                    // arcPoints.
                    pointIds.add(point.id)
                }
                val modelMultipoint = ModelMultipoint(
                    0L, itemName.text, StringFormatUtils.getCurrentDateUS(), 0, null
                )
                modelMultipoint.pointIDs = pointIds
                cadToolsHandler.storageManager.project.storeMultipoint(modelMultipoint)
                // Drawn only when a MapManager instance exists; the stored multipoint is kept
                // either way.
                MapManager.getInstance()?.addMultiPoint(modelMultipoint)
            } else {
                if (arcPoints.isNotEmpty()) {
                    // Separate-point mode drops the final element, so n points store n - 1.
                    arcPoints.removeLast()
                }
                arcPoints.forEach { point ->
                    cadToolsHandler.storageManager.project.storePoint(point)
                    MapManager.getInstance()?.addPoint(point)
                }
            }
            // Sent in both modes, after all storing.
            progressDialog.update(true, false)
        }
    }
}
