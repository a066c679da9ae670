/*
 * Sends an RTK reset through the view model, then dismisses the main menu dialog if the activity
 * holds one.
 */
package net.ralnetra.raysurvey.ui.main

internal class ResetRtkAction(
    private val activityMap: ActivityMap,
) : () -> Unit {
    override fun invoke() {
        activityMap.viewModel.sendResetRTK()
        if (activityMap.mainMenuDialogFragment != null) activityMap.mainMenuDialogFragment!!.dismiss()
    }
}
