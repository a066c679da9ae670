/*
 * Reacts to a class spinner selection by showing or hiding the quick-code filter checkbox, then
 * asks the dialog's adapter to refresh.
 */
package net.ralnetra.raysurvey.ui.reports

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemCheckBox

internal class ClassSpinnerChangeListener(private val filterByQuickCode: ItemCheckBox, private val dialog: CustomDialog) :
    (Int, Long) -> Unit {
    override fun invoke(position: Int, id: Long) {
        // Positions 2 and 5 through 8 hide the checkbox, and every other position shows it again.
        if (position == 2 ||
            position == 5 ||
            position == 6 ||
            position == 7 ||
            position == 8
        )
        {
            filterByQuickCode.setVisible(false)
            // The checkbox is unchecked as well as hidden, so a hidden filter is never left
            // checked.
            filterByQuickCode.setChecked(false)
        } else
            filterByQuickCode.setVisible(true)
        dialog.adapter.updateUI()
    }
}
