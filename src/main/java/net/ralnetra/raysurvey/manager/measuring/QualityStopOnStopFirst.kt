/*
 * Adapts a stop callback that takes a nullable point to a no-argument action that always passes
 * null.
 */
package net.ralnetra.raysurvey.manager.measuring

import net.ralnetra.raysurvey.storage.database.models.ModelPoint

class QualityStopOnStopFirst(
    private val onStop: (p: ModelPoint?) -> Unit
) : () -> Unit {

    override fun invoke() {
        onStop(null)
    }
}
