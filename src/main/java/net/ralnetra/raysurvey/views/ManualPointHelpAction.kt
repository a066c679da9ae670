/*
 * Opens the help screen for adding a point when invoked as a no-argument callback.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import net.ralnetra.raysurvey.utils.startHelpActivity

internal class ManualPointHelpAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        startHelpActivity(context, "help-add-point")
    }
}
