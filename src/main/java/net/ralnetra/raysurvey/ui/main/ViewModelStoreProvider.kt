/*
 * Function object returning the activity's view-model store, fetched from the activity on each
 * invocation.
 */
package net.ralnetra.raysurvey.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
