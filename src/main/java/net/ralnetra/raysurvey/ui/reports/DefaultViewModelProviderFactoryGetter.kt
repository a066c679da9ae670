/*
 * Exposes the activity's default ViewModelProvider.Factory as a no-argument function that reads it
 * at call time.
 */
package net.ralnetra.raysurvey.ui.reports

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelProviderFactoryGetter(val activity: ComponentActivity) : () -> ViewModelProvider.Factory {

    override fun invoke() = activity.defaultViewModelProviderFactory
}
