/*
 * Applies a chosen antenna height to the view model and saves it in Prefs, first showing an error
 * toast if no device is connected.
 */
package net.ralnetra.raysurvey.ui.main

import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.toastLong

internal class AntennaHeightListener(private val activity: ActivityMap) : (Double) -> Unit {
    override fun invoke(antennaHeight: Double) {
        if (!activity.viewModel.deviceConnected()) {
            toastLong(activity, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
        }
        // The height is still applied and saved while disconnected, because the toast only warns.
        activity.viewModel.setAntennaHeight(antennaHeight.toFloat())
        Prefs.putFloat("ant_height", antennaHeight.toFloat())
    }
}
