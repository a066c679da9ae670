/*
 * Wraps a ComponentActivity so that its default ViewModel creation extras are read only when this
 * function is invoked.
 */
package net.ralnetra.raysurvey.ui.reports

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class DefaultViewModelCreationExtrasGetter(val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}
