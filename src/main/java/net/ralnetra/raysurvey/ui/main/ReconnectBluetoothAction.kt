/*
 * Opens the Bluetooth device screen with the boolean extra "reconnect" set to true.
 */
package net.ralnetra.raysurvey.ui.main

import android.content.Intent

import net.ralnetra.raysurvey.ui.device.ActivityBluetooth

internal class ReconnectBluetoothAction(private val activity: ActivityMap) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, ActivityBluetooth::class.java).putExtra("reconnect", true))
    }
}
