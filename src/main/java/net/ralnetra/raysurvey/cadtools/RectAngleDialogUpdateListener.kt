/*
 * Ends the rectangle tool on a non-null progress update by dismissing the config dialog, clearing
 * isOpenTempDialog and closing the handler; a null update is ignored.
 */
package net.ralnetra.raysurvey.cadtools

import net.obnevik.ui.ConfigDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog

class RectAngleDialogUpdateListener(
    private val configDialog: ConfigDialog,
    private val cadToolsHandler: CadToolsHandler
) : CustomProgressDialog.OnUpdateListener {
    override fun onUpdate(passObject: Any?) {
        if (passObject != null) {
            configDialog.dismiss()
            cadToolsHandler.isOpenTempDialog = false
            cadToolsHandler.close()
        }
    }
}
