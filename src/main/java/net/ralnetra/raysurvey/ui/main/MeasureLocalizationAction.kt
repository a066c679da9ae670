/*
 * Switches the map screen's start menu into the measure-localization state whenever invoked.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.views.StartMenu

internal class MeasureLocalizationAction(
    private val activityMap: ActivityMap
) : () -> Unit {
    override fun invoke() {
        activityMap.setStartMenu(StartMenu.MenuState.MEASURE_LOCALIZATION)
    }
}
