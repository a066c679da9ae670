/*
 * Marks the captured point INVALID, stores it as an auto point, then starts auto measuring again.
 */
package net.ralnetra.raysurvey.manager.measuring

import net.ralnetra.raysurvey.storage.database.models.ModelPoint

internal class StoreAutoPointOnStop(
    private val p: ModelPoint,
    private val manager: MeasureManager
) : (ModelPoint) -> Unit {

    /**
     * The point stored is the constructor's p, not the argument pm.
     */
    override fun invoke(pm: ModelPoint) {
        p.classType = PointClass.INVALID
        p.name = "INVALID"
        manager.storeManager.storeAutoPoint(p)
        manager.autoMeasure()
    }
}
