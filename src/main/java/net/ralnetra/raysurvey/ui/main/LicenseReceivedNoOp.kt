/*
 * Callback that does nothing when invoked, returning Unit with no state.
 */
package net.ralnetra.raysurvey.ui.main

internal object LicenseReceivedNoOp : () -> Unit {
    override fun invoke() = Unit
}
