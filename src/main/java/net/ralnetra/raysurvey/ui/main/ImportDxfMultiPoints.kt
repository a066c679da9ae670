package net.ralnetra.raysurvey.ui.main

import android.app.ProgressDialog

import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog

/*
      * Save the dxf multipoint data in both
      * multipoint storage and the map
      *
      * if importPoints is set true, the points
      * also imported as map points
      * */
suspend fun ActivityMap.importDxfMultiPoints(
    multiPoints: List<ModelMultipoint>,
    importPoints: Boolean
) {
    // Spinner style with max 0, so progress is indeterminate.
    val storeCustomDialog = CustomProgressDialog(this).apply {
        this.setMax(0)
        this.setStyle(ProgressDialog.STYLE_SPINNER)
        this.setTitle(getString(R.string.save_data_started))
        setRun {
            for (multipoint in multiPoints) {
                // pointIDs is rebuilt from scratch, so earlier IDs are discarded. Each id is read
                // after its point is stored, keeping point order.
                multipoint.pointIDs = ArrayList(multipoint.points.size)
                for (point in multipoint.points) {
                    viewModel.storeMultipointPoint(point) // store multipoint points
                    multipoint.pointIDs.add(point.id)
                }
                // Stored only after all its points, so pointIDs is complete.
                viewModel.storeMultipoint(multipoint) // store multipoint
                if (importPoints) {
                    for (point in multipoint.points) { // if set to import points to the map
                        // Only points the view model accepts are added to the map.
                        if (viewModel.storePoint(point))
                            storePoint(point)
                    }
                }
            }
            // A null update signals completion to the listener below.
            update(null, false)
        }
        setOnUpdateListener {
            // Non-null updates are ignored; multipoints are drawn only after everything has been
            // stored.
            if (it == null) {
                for (multipoint in multiPoints) {
                    storeMultiPoint(multipoint)
                }
            }
        }
    }
    storeCustomDialog.start()
}
