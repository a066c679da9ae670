/*
 * Item-selection callback that saves true under KEY_IS_INTERNAL_4G only for position 1; the id is
 * ignored.
 */
package net.ralnetra.raysurvey.ui.ntrip

import net.ralnetra.raysurvey.utils.Prefs

internal object Internal4gPreference : (Int, Long) -> Unit {
    override fun invoke(position: Int, id: Long) {
        Prefs.putBoolean(
            "KEY_IS_INTERNAL_4G",
            position == 1
        )
    }
}
