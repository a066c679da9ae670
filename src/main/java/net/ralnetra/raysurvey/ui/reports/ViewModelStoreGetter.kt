/*
 * Returns the activity's ViewModelStore on each call, as a no-argument function.
 */
package net.ralnetra.raysurvey.ui.reports

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
