/*
 * Dialog click handler: a checked repeat box turns off further version checks on the activity, and
 * any click closes the dialog.
 */
package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemCheckBox

class IroVersionWarningListener(
    private val activity: ActivityMap,
    private val repeatCheck: ItemCheckBox,
    private val dialog: CustomDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.checkIroVersion = !repeatCheck.isChecked
        dialog.dismiss()
    }

}
