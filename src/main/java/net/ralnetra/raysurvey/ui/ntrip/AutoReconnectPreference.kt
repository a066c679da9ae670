/*
 * Saves a checked state under the auto_reconnect_ntrip key in Prefs.
 */
package net.ralnetra.raysurvey.ui.ntrip

import net.ralnetra.raysurvey.utils.Prefs

internal object AutoReconnectPreference : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        Prefs.putBoolean("auto_reconnect_ntrip", isChecked)
    }
}
