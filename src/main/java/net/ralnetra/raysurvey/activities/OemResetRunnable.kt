/*
 * Sends a one-byte reset request whose value is the selected radio item's Int tag. After one
 * second it signals the progress dialog, then holds the task for twenty more seconds.
 */
package net.ralnetra.raysurvey.activities

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import timber.log.Timber
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

class OemResetRunnable(
    val applyListener: OemResetApplyListener,
    val progressDialog: CustomProgressDialog
) :
    Runnable {
    override fun run() {
        // Any failure, including a tag that is not an Int, is only logged.
        try {
            // 11 = device reset command
            MyBluetoothService.getInstance().writeData(
                byteArrayOf((applyListener.group.selectedItem.tag as Int).toByte()),
                RayMessagesConstants.TYPE_BLT_RESET
            )
            Thread.sleep(1000)
            progressDialog.update(null, false)
            Thread.sleep(20000)
        } catch (e: java.lang.Exception) {
            Timber.e(e)
        }
    }
}
