/*
 * Saves imported multipoints, and optionally their points, to storage behind a progress dialog,
 * then reports them to the map. The coroutine starts on the IO dispatcher and switches to the main
 * dispatcher, where the dialog is built. The storing work is handed to the dialog as a Runnable,
 * which start() launches. When that Runnable finishes, it calls update with null, and the update
 * listener treats null as the signal to pass every multipoint to the map.
 */
package net.ralnetra.raysurvey.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog

internal class ImportDxfStorer(private val map: ActivityMap) : (List<ModelMultipoint>, Boolean) -> Unit {
    override fun invoke(multiPoints: List<ModelMultipoint>, importPoint: Boolean) {
        val Main = Dispatchers.IO
        CoroutineScope(Main).launch {
            val IO = Dispatchers.Main
            withContext(IO) {
                val dialog = CustomProgressDialog(map)
                dialog.setMax(0)
                dialog.setStyle(0)
                dialog.setTitle(map.getString(R.string.save_data_started))
                dialog.setRun(object : Runnable {
                    override fun run() {
                        for (multipoint in multiPoints) {
                            // Replaces any earlier IDs with a fresh list sized to the point count,
                            // so the IDs follow the points in order.
                            multipoint.pointIDs = ArrayList(multipoint.points.size)
                            for (point in multipoint.points) {
                                StorageManager.getInstance()?.storeMultipointPoint(point)
                                // Each point's id is read after its store call, and the multipoint
                                // itself is stored only once all its IDs have been added.
                                multipoint.pointIDs.add(point.id)
                            }
                            StorageManager.getInstance()?.storeMultipoint(multipoint)
                            if (importPoint) {
                                for (point in multipoint.points) {
                                    // With importPoint set, points are also stored as plain
                                    // points, and the map hears only about those whose store
                                    // returned true.
                                    if (StorageManager.getInstance()?.storePoint(point) == true) {
                                        map.onStorePoint(point)
                                    }
                                }
                            }
                        }
                        dialog.update(null, false)
                    }
                })
                dialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
                    override fun onUpdate(passObject: Any?) {
                        if (passObject == null) {
                            for (multipoint in multiPoints) {
                                map.onStoreMultiPoint(multipoint)
                            }
                        }
                    }
                })
                dialog.start()
            }
        }
    }
}
