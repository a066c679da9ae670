/*
 * Receives the generated circle points and the circle center, then saves them to the current
 * project and draws them on the map. With draw mode index 0, each point is stored as a multipoint
 * member and all are grouped under one named multipoint. Otherwise the closing point is dropped
 * and each point is stored and shown on its own. When the center-point box is checked, the center
 * is projected and stored as an extra point, and then the progress dialog is updated.
 */
package net.ralnetra.raysurvey.cadtools

import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils

internal class CircleCompleteCallback(
    private val itemDrawMode: ItemSpinner,
    private val itemName: ItemEditText,
    private val handler: CadToolsHandler,
    private val itemCenterPoint: ItemCheckBox,
    private val progressDialog: CustomProgressDialog,
    private val pointA: GeoPoint,
) : (MutableList<ModelPoint>, GeoPoint) -> Unit {
    override fun invoke(pointsList: MutableList<ModelPoint>, centerPoint: GeoPoint) {
        val mapUtils = MapUtils()
        // An empty list stores nothing, not even the center, and the progress dialog is not
        // updated.
        if (pointsList.isNotEmpty()) {
            if (itemDrawMode.selectedIndex == 0) {
                val pointIdsList = arrayListOf<Long>()
                for (modelPoint in pointsList) {
                    handler.storageManager.project.storeMultipointPoint(modelPoint)
                    // The id is read only after the store call, so it reflects whatever the store
                    // left on the point.
                    pointIdsList.add(modelPoint.id)
                }
                val modelMultipoint = ModelMultipoint(
                    0L,
                    itemName.text,
                    StringFormatUtils.getCurrentDateUS(),
                    0,
                    null
                )
                // The member id list is attached before storeMultipoint so that the saved record
                // carries the stored points.
                modelMultipoint.pointIDs = pointIdsList
                handler.storageManager.project.storeMultipoint(modelMultipoint)
                MapManager.instance?.addMultiPoint(modelMultipoint)
            } else {
                // the last point closes the circle on the first one, so it is dropped
                if (pointsList.isNotEmpty()) {
                    pointsList.removeLast()
                }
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
                // A next name of CIRCLE5, for example, would become circle-center5, and the center
                // keeps the circle point class.
                val circleCenterPointName =
                    handler.measureManager.getNextPointName(PointClass.CIRCLE)
                        .replace("CIRCLE", "circle-center")
                val modelPoint = ModelPoint(PointClass.CIRCLE)
                modelPoint.lat = xyProjection.y
                modelPoint.lon = xyProjection.x
                // The center takes its height from pointA, not from any of the generated circle
                // points.
                modelPoint.height = pointA.height
                modelPoint.name = circleCenterPointName
                handler.storageManager.project.storePoint(modelPoint)
                MapManager.instance?.addPoint(modelPoint)
            }
            progressDialog.update(true, false)
        }
    }

}
