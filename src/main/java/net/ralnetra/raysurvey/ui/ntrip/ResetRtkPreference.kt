/*
 * Saves the reset-RTK checked state under KEY_RESET_RTK in Prefs.
 */
package net.ralnetra.raysurvey.ui.ntrip

import net.ralnetra.raysurvey.utils.Prefs

internal object ResetRtkPreference : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        Prefs.putBoolean("KEY_RESET_RTK", isChecked)
    }
}
