/*
 * Handles the NTRIP disconnect dialog buttons. The first button opens ActivityNtrip with the mount
 * point, last position and license info, but only while the service status is 2. Every click
 * closes the dialog.
 */
package net.ralnetra.raysurvey.activities

import android.content.Intent
import android.view.View
import net.obnevik.ui.CustomDialog
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.ntrip.NtripService

class NtripReconnectClickListener(
    val lambda: NtripDisconnectListener,
    val mountPoint: Any,
    val dialog: CustomDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.item_btn1 -> {

                // 2 = NTRIP service running
                if (NtripService.getServiceStatus() == 2) {
                    val ntripConnectionIntent = Intent(
                        lambda.activity,
                        ActivityNtrip::class.java
                    ).apply {
                        // The mount point may be any object, so it is passed as its string form.
                        putExtra("mount_point", mountPoint.toString() + "")
                        putExtra("last_lat", lambda.activity.lastLat)
                        putExtra("last_lon", lambda.activity.lastLon)
                        putExtra("license_info", lambda.activity.deviceLicenseInfo)
                    }
                    lambda.activity.startActivity(ntripConnectionIntent)

                }

            }
        }
        // Runs for either button, after any activity launch.
        dialog.dismiss()
    }

}
