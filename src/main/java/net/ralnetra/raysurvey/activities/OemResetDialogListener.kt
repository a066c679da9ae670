/*
 * Progress update handler that disconnects the shared Bluetooth service, passing true, on every
 * update whatever its payload.
 */
package net.ralnetra.raysurvey.activities

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.utils.CustomProgressDialog

class OemResetDialogListener : CustomProgressDialog.OnUpdateListener {
    override fun onUpdate(obj: Any?) {
        MyBluetoothService.getInstance().disconnect(true)
    }

}
