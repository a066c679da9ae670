/*
 * Applies a chosen caster to the NTRIP screen: fills the ip and port fields, resets the mount list
 * to one empty entry, and refreshes the adapter.
 */
package net.ralnetra.raysurvey.ui.ntrip

import net.ralnetra.raysurvey.ui.dialogs.caster.CasterSelectionDialog.Companion.Caster

internal class CasterSelectedHandler(private val ntrip: ActivityNtrip) : (Caster) -> Unit {
    override fun invoke(caster: Caster) {
        ntrip.itemIp.setText(caster.ip)
        ntrip.itemPort.setText(caster.port.toString())
        ntrip.itemMount.setStrings(arrayOf(""))
        ntrip.mAdapter.updateUI()
    }
}
