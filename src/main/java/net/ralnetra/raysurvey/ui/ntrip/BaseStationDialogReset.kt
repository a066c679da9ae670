/*
 * Sets the activity's baseStationDialogFragment reference to null when invoked.
 */
package net.ralnetra.raysurvey.ui.ntrip

internal class BaseStationDialogReset(private val ntrip: ActivityNtrip) : () -> Unit {
    override fun invoke() {
        ntrip.baseStationDialogFragment = null
    }
}
