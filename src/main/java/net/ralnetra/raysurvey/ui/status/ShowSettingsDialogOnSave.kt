/*
 * Saves the choices made in the status-bar settings dialog and then applies them. The row-count
 * spinner's index and each of the 16 slot spinners' selections are written to Prefs. The manager
 * then rebuilds its data sets, sets its row count and updates. The dialog is closed only after all
 * of that has run.
 */
package net.ralnetra.raysurvey.ui.status

import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.raysurvey.utils.Prefs

/**
 * Implementing Function0<Unit> lets an instance be passed wherever a () -> Unit callback is
 * expected. The manager's slot spinners are read when it is invoked, not when it is built.
 */
internal class ShowSettingsDialogOnSave(
    private val spinnerRow: ItemSpinner,
    private val manager: StatusBarManager
) : Function0<Unit> {

    override fun invoke() {
        // The spinner's position is stored, not its displayed value. The same index is passed to
        // setItemRowCount below, so the saved count and the applied count always match.
        Prefs.putInt("status_row_count", spinnerRow.selectedIndex)

        // Each slot stores the label key of the selected label, or the raw selection if it has no key
        val slot1 = manager.labelToLabelKey[manager.spinnerSlot1.selectedValue]
            ?: manager.spinnerSlot1.selectedValue
        val slot2 = manager.labelToLabelKey[manager.spinnerSlot2.selectedValue]
            ?: manager.spinnerSlot2.selectedValue
        val slot3 = manager.labelToLabelKey[manager.spinnerSlot3.selectedValue]
            ?: manager.spinnerSlot3.selectedValue
        val slot4 = manager.labelToLabelKey[manager.spinnerSlot4.selectedValue]
            ?: manager.spinnerSlot4.selectedValue
        val slot5 = manager.labelToLabelKey[manager.spinnerSlot5.selectedValue]
            ?: manager.spinnerSlot5.selectedValue
        val slot6 = manager.labelToLabelKey[manager.spinnerSlot6.selectedValue]
            ?: manager.spinnerSlot6.selectedValue
        val slot7 = manager.labelToLabelKey[manager.spinnerSlot7.selectedValue]
            ?: manager.spinnerSlot7.selectedValue
        val slot8 = manager.labelToLabelKey[manager.spinnerSlot8.selectedValue]
            ?: manager.spinnerSlot8.selectedValue
        val slot9 = manager.labelToLabelKey[manager.spinnerSlot9.selectedValue]
            ?: manager.spinnerSlot9.selectedValue
        val slot10 = manager.labelToLabelKey[manager.spinnerSlot10.selectedValue]
            ?: manager.spinnerSlot10.selectedValue
        val slot11 = manager.labelToLabelKey[manager.spinnerSlot11.selectedValue]
            ?: manager.spinnerSlot11.selectedValue
        val slot12 = manager.labelToLabelKey[manager.spinnerSlot12.selectedValue]
            ?: manager.spinnerSlot12.selectedValue
        val slot13 = manager.labelToLabelKey[manager.spinnerSlot13.selectedValue]
            ?: manager.spinnerSlot13.selectedValue
        val slot14 = manager.labelToLabelKey[manager.spinnerSlot14.selectedValue]
            ?: manager.spinnerSlot14.selectedValue
        val slot15 = manager.labelToLabelKey[manager.spinnerSlot15.selectedValue]
            ?: manager.spinnerSlot15.selectedValue
        val slot16 = manager.labelToLabelKey[manager.spinnerSlot16.selectedValue]
            ?: manager.spinnerSlot16.selectedValue

        // A slot is null only when its label has no key and its spinner has no selected value. In
        // that case a default key is saved. For example, a null slot1 is stored as
        // "EL_HEIGHT_LABEL_KEY".
        Prefs.putString("KEY_SLOT1", slot1 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT2", slot2 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT3", slot3 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT4", slot4 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT5", slot5 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT6", slot6 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT7", slot7 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT8", slot8 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT9", slot9 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT10", slot10 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT11", slot11 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT12", slot12 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT13", slot13 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT14", slot14 ?: "EL_HEIGHT_LABEL_KEY")
        Prefs.putString("KEY_SLOT15", slot15 ?: "EL_HEIGHT_LABEL_KEY")
        // Slot 16 falls back to a different default from slots 1 to 15.
        Prefs.putString("KEY_SLOT16", slot16 ?: "HEIGHT_LABEL_LOCAL_KEY")

        // Every pref is written before these calls, so any of them that reads Prefs sees the new
        // values.
        manager.initDataSets()
        manager.setItemRowCount(spinnerRow.selectedIndex)
        manager.update()

        manager.dialog.dismiss()
    }
}
