/*
 * Removes the temporary line drawn on the map by the map manager.
 */
package net.ralnetra.raysurvey.ui.main

internal class ClearTempLineAction(private val activity: ActivityMap) : () -> Unit {
    override fun invoke() {
        activity.mMapManager.clearTempLine()
    }
}
