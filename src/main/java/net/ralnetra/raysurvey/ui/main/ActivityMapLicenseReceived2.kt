/*
 * Reacts to a received license message on the map screen, either locking the app when the license
 * is inactive or warning when 0 to 3 days remain.
 */
package net.ralnetra.raysurvey.ui.main

import android.content.Intent

import net.ralnetra.raysurvey.ui.license.LicenseActivity
import net.ralnetra.raysurvey.utils.SoundUtils

import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense

internal class ActivityMapLicenseReceived2(
    private val license: MsgLicense,
    private val activityMap: ActivityMap,
    private val days: Int,
) : () -> Unit {
    override fun invoke() {
        if (!license.isActive && activityMap.mLicenseWarning) {
            SoundUtils.play(activityMap, 1, SoundUtils.PlayType.WaitThenPlay)
            // Clearing the flag means a later inactive license falls through to the days check
            // instead.
            activityMap.mLicenseWarning = false
            if (!activityMap.showLockDevice) {
                activityMap.startActivity(Intent(activityMap, LicenseActivity::class.java))
                activityMap.showLockDevice = true
            }
            activityMap.uiUtil?.showLicenseLockedAlert {}
        } else if (days in 0..3) activityMap.uiUtil?.showLicenseWarning(days)
    }
}
