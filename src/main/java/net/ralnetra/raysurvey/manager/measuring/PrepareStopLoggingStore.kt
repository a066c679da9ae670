/*
 * Runs the store-on-stop callback with the point, then sets the manager's quality error action to
 * STORE.
 */
package net.ralnetra.raysurvey.manager.measuring

import net.ralnetra.raysurvey.storage.database.models.ModelPoint

class PrepareStopLoggingStore(
    private val  onStoreStop: (p: ModelPoint) -> Unit,
    private val manager: MeasureManager
) : (ModelPoint) -> Unit {

    override fun invoke(p: ModelPoint) {
        onStoreStop(p)
        // Assigned only after onStoreStop returns.
        manager.qualityErrorAction = MeasureManager.QualityErrorAction.STORE
    }
}
