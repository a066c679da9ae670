/*
 * Function object returning the activity's default view-model creation extras, read from the
 * activity on each invocation.
 */
package net.ralnetra.raysurvey.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProvider(
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return activity.defaultViewModelCreationExtras
    }
}
