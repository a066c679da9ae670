/*
 * Click handler that only closes its dialog, whichever view was clicked.
 */
package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog

class ActivityMapOnSensorChangedListener(private val dialog: CustomDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
