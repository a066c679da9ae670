/*
 * Stores the points produced by the rectangle tool, then sends the progress dialog an update. In
 * multipoint mode every point joins one named multipoint. If the calculated-point box is ticked,
 * p3 and p4 are also stored as separate named points. In the other mode only the third and fourth
 * list entries are stored, as single points.
 */
package net.ralnetra.raysurvey.cadtools

import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils

class RectAngleDataCallback(
    private val itemDrawMode: ItemSpinner,
    private val itemName: ItemEditText,
    private val cadToolsHandler: CadToolsHandler,
    private val itemCalculatedPoint: ItemCheckBox,
    private val progressDialog: CustomProgressDialog
) :
    (List<ModelPoint>, ModelPoint, ModelPoint) -> Unit {
    override fun invoke(
        points: List<ModelPoint>,
        p3: ModelPoint,
        p4: ModelPoint
    ) {
        // An empty list stores nothing and sends no progress update.
        if (points.isNotEmpty()) {
            if (itemDrawMode.selectedIndex == 0) {

                val pointIds = ArrayList<Long>()
                points.forEach { point ->
                    cadToolsHandler.storageManager.project.storeMultipointPoint(point)
                    // Each id is read after storeMultipointPoint, so the multipoint lists ids in
                    // input order.
                    pointIds.add(point.id)
                }
                val modelMultipoint = ModelMultipoint(
                    0L, itemName.text, StringFormatUtils.getCurrentDateUS(), 0, null
                )
                modelMultipoint.pointIDs = pointIds

                cadToolsHandler.storageManager.project.storeMultipoint(modelMultipoint)
                // The map is updated only if a MapManager instance exists; storage happens
                // regardless.
                MapManager.getInstance()?.addMultiPoint(modelMultipoint)
            } else {

                // Needs at least four entries; only indexes 2 and 3 are stored and drawn, and
                // entries 0 and 1 are skipped.
                cadToolsHandler.storageManager.project.storePoint(points[2])
                MapManager.getInstance()?.addPoint(points[2])

                cadToolsHandler.storageManager.project.storePoint(points[3])
                MapManager.getInstance()?.addPoint(points[3])
            }

            // Applies only in multipoint mode. The extra points are named from the name field,
            // e.g. Lot gives Lot-P3 and Lot-P4, and tagged RECTANGLE before storing.
            if (itemCalculatedPoint.isChecked && itemDrawMode.selectedIndex == 0) {
                p3.name = itemName.text + "-P3"
                p3.classType = PointClass.RECTANGLE
                cadToolsHandler.storageManager.project.storePoint(p3)
                MapManager.getInstance()?.addPoint(p3)


                p4.name = itemName.text + "-P4"
                p4.classType = PointClass.RECTANGLE
                cadToolsHandler.storageManager.project.storePoint(p4)
                MapManager.getInstance()?.addPoint(p4)
            }
            // Sent after all storing, in either mode.
            progressDialog.update(true, false)
        }
    }
}
