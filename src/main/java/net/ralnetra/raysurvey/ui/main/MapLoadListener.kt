/*
 * Reloads the map with new display settings. It clears the map, shows the progress bar, and
 * applies the basemap, point, line and area visibility and labels. It then loads every point and
 * multipoint from the view model. The progress bar stays visible until the load callback hides it.
 */
package net.ralnetra.raysurvey.ui.main

import android.view.View

import net.ralnetra.mapping.sdk.Basemap

internal class MapLoadListener(private val activity: ActivityMap): (String, Boolean, Boolean, Boolean, String, String) -> Unit {
    override fun invoke(
        basemapName: String,
        showPoints: Boolean,
        showLines: Boolean,
        showAreas: Boolean,
        pointLabel: String,
        lineAreaLabel: String
    ) {

        activity.mMapManager.clearMap()
        activity.binding.progressBar.visibility = View.VISIBLE
        // valueOf throws IllegalArgumentException unless basemapName exactly matches a Basemap
        // constant name.
        activity.mMapManager.mainMapView.setBasemap(Basemap.valueOf(basemapName))
        activity.mMapManager.setDrawSetting(showPoints, showLines, showAreas)
        activity.mMapManager.setLabelsSetting(pointLabel,lineAreaLabel)
        activity.mMapManager.loadData(
            activity,
            activity.viewModel.selectAllPoints(),
            activity.viewModel.allMultiPoints
        ) {
            // The view change is posted with runOnUiThread so the progress bar is touched on the
            // UI thread, whatever thread the callback runs on.
            activity.runOnUiThread {
                activity.binding.progressBar.visibility = View.GONE
            }
        }
    }
}
