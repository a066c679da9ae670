/*
 * Switches to the main dispatcher and hands the DXF multipoints and the import-points flag to the
 * activity to import.
 */
package net.ralnetra.raysurvey.ui.main

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint

internal suspend fun importDxfOnMain(
    map: ActivityMap,
    multiPoints: List<ModelMultipoint>,
    importPoints: Boolean,
) = withContext(Dispatchers.Main) {
    map.importDxfMultiPoints(multiPoints, importPoints)
}
