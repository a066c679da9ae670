/*
 * Handles a tap on a quick code by selecting it in the view model and then starting a measurement
 * in survey mode or stakeout in stakeout mode; any other menu state ignores the tap.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode
import net.ralnetra.raysurvey.views.StartMenu

internal class QuickCodeClickAction(
    private val activityMap: ActivityMap,
) : (ModelQuickCode) -> Unit {
    override fun invoke(code: ModelQuickCode) {
        if (activityMap.binding.startMenu.currentState == StartMenu.MenuState.SURVEY) {
            activityMap.viewModel.setQuickCode(code)
            activityMap.startMeasure()
        } else if (activityMap.binding.startMenu.currentState ==
            StartMenu.MenuState.STAKEOUT
        ) {
            activityMap.viewModel.setQuickCode(code)
            activityMap.startStakeout()
        }
    }
}
