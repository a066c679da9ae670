/*
 * Clears the map activity's localization field by setting it to null each time it is invoked.
 */
package net.ralnetra.raysurvey.ui.main

internal class LocalizationDismissAction(
    private val activityMap: ActivityMap
) : () -> Unit {
    override fun invoke() {
        activityMap.mLocalization = null
    }
}
