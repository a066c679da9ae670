/*
 * Returns the activity's default view-model creation extras on each call, as a function value.
 */
package net.ralnetra.raysurvey.ui.ntrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val activity: ComponentActivity) : () -> CreationExtras{
    override fun invoke(): CreationExtras {
        return activity.defaultViewModelCreationExtras
    }

}
