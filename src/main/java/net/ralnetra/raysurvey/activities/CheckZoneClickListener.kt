/*
 * Closes the zone-check dialog and records the user's choice on the map.
 */
package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemCheckBox

internal class CheckZoneClickListener(
    private val dialog: CustomDialog,
    private val repeatCheck: ItemCheckBox, private val map: ActivityMap, private val lat: Double
) : View.OnClickListener {
    override fun onClick(view: View) {
        // A checked repeat box turns zone checking off, and lastCheckZone keeps the current time
        // in milliseconds.
        map.checkZone = !repeatCheck.isChecked
        map.lastCheckZone = System.currentTimeMillis()
        dialog.dismiss()
    }
}
