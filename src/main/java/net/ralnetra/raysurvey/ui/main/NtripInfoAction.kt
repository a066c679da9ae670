/*
 * Opens the NTRIP screen, passing the activity's last latitude, longitude and device license info
 * as extras "last_lat", "last_lon" and "license_info".
 */
package net.ralnetra.raysurvey.ui.main

import android.content.Intent

import net.ralnetra.raysurvey.ui.ntrip.ActivityNtrip

internal class NtripInfoAction(private val activity: ActivityMap) : () -> Unit {
    override fun invoke() {
        val intentNtripInfo = Intent(activity, ActivityNtrip::class.java)
        intentNtripInfo.putExtra("last_lat", activity.lastLat)
        intentNtripInfo.putExtra("last_lon", activity.lastLon)
        intentNtripInfo.putExtra("license_info", activity.deviceLicenseInfo)
        activity.startActivity(intentNtripInfo)
    }
}
