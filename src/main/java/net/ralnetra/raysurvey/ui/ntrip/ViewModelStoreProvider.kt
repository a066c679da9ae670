/*
 * Returns the activity's ViewModelStore on each call, wrapped as a no-argument function value.
 */
package net.ralnetra.raysurvey.ui.ntrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore{
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
