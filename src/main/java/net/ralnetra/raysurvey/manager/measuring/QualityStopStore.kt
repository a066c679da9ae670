/*
 * Passes each point unchanged to the store callback, as a (ModelPoint) -> Unit.
 */
package net.ralnetra.raysurvey.manager.measuring

import net.ralnetra.raysurvey.storage.database.models.ModelPoint

class QualityStopStore(private val onStore: (p: ModelPoint) -> Unit) : (ModelPoint) -> Unit {

    override fun invoke(p: ModelPoint) {
        onStore(p)
    }
}
