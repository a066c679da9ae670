/*
 * Starts an NTRIP correction link. With the internal modem, it asks the view model to reconnect
 * GSM. Otherwise it starts NtripService with the mount point when internet is available, or plays
 * a sound and shows a warning toast when it is not.
 */
package net.ralnetra.raysurvey.ui.main

import android.content.Intent

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.ntrip.NtripService
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.toastLong

internal class NtripConnectAction(private val activity: ActivityMap, private val isInternalModem: Boolean, private val mountPoint: String) : () -> Unit {
    override fun invoke() {
        if (isInternalModem) {
            activity.viewModel.reconnectInternalGSM()
        } else {
            // NTRIP over the phone's connection -> Start the service
            if (activity.viewModel.internetConnection.value == true) {
                activity.lifecycleScope.launch {
                    // The service starts 2000 ms later inside the activity's lifecycle scope, so
                    // the start is cancelled if that scope ends first.
                    delay(2000)
                    val service = Intent(activity, NtripService::class.java)
                    service.putExtra("Mount-Point", mountPoint)
                    activity.startService(service)
                }
            } else {
                SoundUtils.play(activity, 2)
                toastLong(activity, R.string.please_check_your_internet_connection, Toasty.Type.WARNING)
            }
        }
    }
}
