/*
 * Returns the activity's default ViewModelProvider.Factory on each call, as a no-argument function
 * value for view-model lookup.
 */
package net.ralnetra.raysurvey.ui.ntrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory{
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
