/*
 * Opens the current project's info dialog from the map unless showWarningDialog returns true for
 * the project menu item. It then wires the dialog's save and localization callbacks back into the
 * map.
 */
package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.ProjectsUtil

internal class ProjectInfoClickListener(private val map: ActivityMap) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!map.showWarningDialog(R.id.menu_top_project)) {
            // Nothing happens when there is no storage instance or no loaded project.
            StorageManager.getInstance()?.projectModel?.let {
                ProjectsUtil.showInfoDialog(it, map,
                    { _: ModelProject?, saved: Boolean ->
                            if (saved) {
                                GeneralMessages.toastShort(map, R.string.saved, Toasty.Type.SUCCESS)
                            }
                        // This runs whether or not the project was saved, and falls back to the
                        // WGS84 wkid when storage has no spatial reference.
                        map.currentSpatialReference =
                                StorageManager.getInstance()?.spatialReference ?: UTMZone.WGS84.wkid
                        },
                    {
                        // The new Localization clears mLocalization itself when done and enters
                        // the map's localization measure mode through the method reference.
                        map.mLocalization = Localization(
                            map,
                            { map.mLocalization = null },
                            map::enterLocalizationMeasureMode
                        )
                    })
            }
        }
    }
}
