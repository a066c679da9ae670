/*
 * After a one-second pause, sends an RTK reset if the box is ticked, then goes back unless the
 * activity is destroyed, ignoring exceptions.
 */
package net.ralnetra.raysurvey.ui.ntrip

import kotlinx.coroutines.delay

internal suspend fun ActivityNtrip.resetRtkOnExit() {
    delay(1_000)
    if (itemResetRtk.isChecked) {
        viewModel.sendResetRTK()
    }
    if (!isDestroyed) {
        try {
            onBackPressed()
        } catch (ignored: Exception) {
        }
    }
}
