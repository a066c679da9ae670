/*
 * Click handler for a license dialog: the first button asks the activity to call support, and any
 * click then closes the dialog.
 */
package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog
import net.ralnetra.raysurvey.R

class ActivityMapOnLicenseReceivedListener(
    private val _viewMessage: CustomDialog,
    private val activity: ActivityMap,
    private val licenseRemainingDays: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (v.id == R.id.item_btn1) activity.callSupporter()
        _viewMessage.dismiss()
    }

}
