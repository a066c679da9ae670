/*
 * Runnable that warns the user about the battery on the map screen. It swaps the antenna menu
 * icon, plays an alert, sets the activity's warning flag and shows a dialog with a remaining
 * value, a don't-show-again box and an OK button handled by BatteryWarningClickListener.
 */
package net.ralnetra.raysurvey.activities

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.StringFormatUtils

class BatteryCheckRunnable(val activity: ActivityMap) : Runnable {
    override fun run() {
        activity.menuItemBLT?.setIcon(R.drawable.smart_antenna_connected)
        SoundUtils.playAlert(
            activity, 9, SoundUtils.PlayType.WaitThenPlay
        )
        activity.showBatteryStorageWarning = true
        val dialog: CustomDialog = CustomDialog(
            activity, R.string.low_storage_battery
        )
        val item1: BaseHolder = ItemTextView(
            activity.getString(
                R.string.battery_remaining,
                StringFormatUtils.getString(3.0, 1)
            )
        )
        dialog.addItem(item1)
        // The box starts unchecked and is handed to the listener so its state can be read when OK
        // is pressed.
        val itemDontShowMessage = ItemCheckBox(activity.getString(R.string.dont_show_again), false, null)
        dialog.addItem(itemDontShowMessage)
        val item3: BaseHolder =
            ItemButtons(
                activity.getString(R.string.ok),
                BatteryWarningClickListener(this, dialog, itemDontShowMessage)
            )
        dialog.addItem(item3)
        dialog.show()
        // Clears the activity's reference to this runnable once the dialog is up, so it is not
        // seen as pending.
        activity.batteryRunnable = null

    }

}
