/*
 * Confirm handler for a reset dialog: the first button runs OemResetRunnable inside a progress
 * dialog whose updates go to OemResetDialogListener, and every click closes the outer dialog.
 */
package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.CustomRadioGroup
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.CustomProgressDialog

class OemResetApplyListener(
    val activity: ActivityMap,
    val group: CustomRadioGroup,
    private val outerDialog: CustomDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (v.id == R.id.item_btn1) {
            val dialog = CustomProgressDialog(activity)
            dialog.setRun(OemResetRunnable(this, dialog))
            dialog.setOnUpdateListener(OemResetDialogListener())
            // The runnable and update listener are set before the dialog starts.
            dialog.start()
        }
        outerDialog.dismiss()
    }

}
