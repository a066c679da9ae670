/*
 * Click handler that closes the given dialog on any click, ignoring the view.
 */
package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog

class ActivityMapShowImportDialogListener(val dialog: CustomDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
