/*
 * Switches the map screen into stakeout mode when invoked.
 */
package net.ralnetra.raysurvey.ui.main

internal class StakeoutModeAction(private val activity: ActivityMap) : () -> Unit {
    override fun invoke() {
        activity.enterStakeoutMode()
    }
}
