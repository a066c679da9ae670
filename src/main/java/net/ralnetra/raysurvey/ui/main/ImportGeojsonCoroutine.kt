/*
 * Saves GeoJSON multipoints on the main dispatcher behind a spinner progress dialog. The run block
 * stores each multipoint's points, records their ids and then stores the multipoint itself. When
 * importPoints is set, it also stores each point on its own. A final null update makes the
 * listener add every multipoint to the activity.
 */
package net.ralnetra.raysurvey.ui.main

import android.app.ProgressDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog

internal suspend fun importGeojsonOnMain(
    map: ActivityMap,
    multiPoints: List<ModelMultipoint>,
    importPoints: Boolean,
) = withContext(Dispatchers.Main) {
    val processDialog = CustomProgressDialog(map)
    processDialog.setMax(0)
    processDialog.setStyle(ProgressDialog.STYLE_SPINNER)
    processDialog.setTitle(map.getString(R.string.save_data_started))
    processDialog.setRun {
        multiPoints.forEach { mP ->
            mP.pointIDs = ArrayList<Long>(mP.points.size)
            mP.points.forEach { p ->
                map.viewModel.storeMultipointPoint(p)
                // p.id is read after the store call, so the id recorded is the one the point holds
                // once stored.
                mP.pointIDs.add(p.id)
            }
            map.viewModel.storeMultipoint(mP)
            if (importPoints) {
                mP.points.forEach { p ->
                    if (map.viewModel.storePoint(p)) {
                        map.storePoint(p)
                    }
                }
            }
        }
        // Null is the signal the update listener checks before adding multipoints.
        processDialog.update(null, false)
    }
    processDialog.setOnUpdateListener { passObject ->
        if (passObject == null) {
            multiPoints.forEach { mP ->
                map.storeMultiPoint(mP)
            }
        }
    }
    processDialog.start()
}
