/*
 * Notifies a listener after a measurement is stored, separately for a single point and a
 * multipoint.
 */
package net.ralnetra.raysurvey.manager.measuring

import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint

interface OnFeatureStored {

    fun onStorePoint(mp: ModelPoint)

    fun onStoreMultiPoint(mmp: ModelMultipoint)
}
