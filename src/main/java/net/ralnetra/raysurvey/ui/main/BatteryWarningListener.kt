/*
 * Stores the dialog's don't-show-again choice in the activity's showBatteryStorageWarning flag.
 */
package net.ralnetra.raysurvey.ui.main

internal class BatteryWarningListener(private val activity: ActivityMap): (Boolean) -> Unit {
    override fun invoke(dontShowAgain: Boolean) {
        activity.showBatteryStorageWarning = dontShowAgain
    }
}
