/*
 * Click handler for the battery warning dialog that records the user's don't-show-again choice on
 * the activity reached through batteryCheck.
 */
package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemCheckBox

class BatteryWarningClickListener(
    val batteryCheck: BatteryCheckRunnable,
    val dialog: CustomDialog,
    private var itemDontShowMessage: ItemCheckBox
) :
    View.OnClickListener {
    /**
     * Closes the dialog, then copies the don't-show-again checkbox state into
     * showBatteryStorageWarning.
     */
    override fun onClick(v: View?) {
        dialog.dismiss()
        // The checkbox is read at tap time, not when the listener was built.
        batteryCheck.activity.showBatteryStorageWarning = itemDontShowMessage.isChecked
    }
}
