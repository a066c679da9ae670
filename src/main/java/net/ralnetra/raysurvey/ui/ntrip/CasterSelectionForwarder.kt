/*
 * Wraps another caster callback and passes each selected caster straight through to it, unchanged.
 */
package net.ralnetra.raysurvey.ui.ntrip

import net.ralnetra.raysurvey.ui.dialogs.caster.CasterSelectionDialog.Companion.Caster

internal class CasterSelectionForwarder(
    private val onCasterSelected: (Caster) -> Unit
) : (Caster) -> Unit {
    override fun invoke(caster: Caster) {
        onCasterSelected.invoke(caster)
    }
}
