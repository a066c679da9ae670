/*
 * Builds a Localization helper from the activity's current project, measure manager and device
 * connection state, then keeps it on the activity.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.views.StartMenu

internal class CreateLocalizationCallback(private val map: ActivityMap) : () -> Unit {
    override fun invoke() {
        val mCalibrationHelper =
            Localization(
                map,
                map.viewModel.storageManager.project,
                map.viewModel.measureManager,
                map.viewModel.deviceConnected(),
                onDismissListener = {
                    map.mLocalization = null
                },
                requestLocalizationMeasure = {
                    map.setStartMenu(StartMenu.MenuState.MEASURE_LOCALIZATION)
                }
            )
        // Dismissing the helper clears this field, and a measure request switches the start menu
        // to localization measuring.
        map.mLocalization = mCalibrationHelper
    }
}
