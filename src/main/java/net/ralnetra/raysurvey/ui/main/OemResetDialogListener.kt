/*
 * Dialog listener that ignores the passed object and disconnects the device through the activity
 * map's view model.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.utils.CustomProgressDialog

internal class OemResetDialogListener(
    private val activityMap: ActivityMap
) : CustomProgressDialog.OnUpdateListener {
    override fun onUpdate(passObject: Any?) {
        activityMap.viewModel.disconnectDevice(true)
    }
}
