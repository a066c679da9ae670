/*
 * Clears the check box of every dialog item from index 1 onward, leaves item 0 as it is, and
 * refreshes the list after each change.
 */
package net.ralnetra.raysurvey.utils

import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.items.ItemCheckBox

internal class DeselectAllColumnsAction(
    private val configDialog: ConfigDialog
) : () -> Unit {
    override fun invoke() {
        for (i in 1 until configDialog.itemCount) {
            val item = configDialog.getItem(i) as ItemCheckBox?
            item?.isChecked = false
            configDialog.notifyDataSetChanged()
        }
    }

}
