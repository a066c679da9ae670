package net.ralnetra.raysurvey.ui.main

import android.view.View

import net.ralnetra.mapping.sdk.Basemap

internal class MapLoadListener(private val activity: ActivityMap): (String, Boolean, Boolean, Boolean, String, String) -> Unit {
    override fun invoke(
        p1: String,
        p2: Boolean,
        p3: Boolean,
        p4: Boolean,
        p5: String,
        p6: String
    ) {

        // The map is cleared and the progress bar shown before the new settings are applied and
        // the data reloaded.
        activity.mMapManager.clearMap()
        activity.binding.progressBar.visibility = View.VISIBLE
        // valueOf throws IllegalArgumentException unless p1 exactly matches a Basemap constant
        // name.
        activity.mMapManager.mainMapView.setBasemap(Basemap.valueOf(p1))
        activity.mMapManager.setDrawSetting(p2, p3, p4)
        activity.mMapManager.setLabelsSetting(p5,p6)
        activity.mMapManager.loadData(
            activity,
            activity.viewModel.selectAllPoints(),
            activity.viewModel.allMultiPoints
        ) {
            // The load callback may run off the main thread, so hiding the progress bar is posted
            // to the UI thread.
            activity.runOnUiThread {
                activity.binding.progressBar.visibility = View.GONE
            }
        }
    }
}
