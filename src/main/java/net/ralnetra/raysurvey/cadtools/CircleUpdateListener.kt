/*
 * On a non-null progress update, this dismisses the config dialog, clears the handler's
 * temporary-dialog flag and closes the handler; null updates do nothing.
 */
package net.ralnetra.raysurvey.cadtools

import net.obnevik.ui.ConfigDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog

internal class CircleUpdateListener(
    private val configDialog: ConfigDialog,
    private val handler: CadToolsHandler,
) :
    CustomProgressDialog.OnUpdateListener {
    override fun onUpdate(passObject: Any?) {
        if (passObject != null) {
            configDialog.dismiss()
            handler.isOpenTempDialog = false
            handler.close()
        }
    }

}
