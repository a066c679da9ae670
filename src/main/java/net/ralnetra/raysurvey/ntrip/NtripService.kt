/*
 * Starts an NTRIP connection through the injected manager for the mount point given in the start
 * intent, and keeps the service in the foreground while that connection is up. Callbacks
 * registered on the manager drive the lifecycle. Once the connection is established, a
 * notification is built and startForeground is called. On disconnect, the foreground state is
 * dropped, or on older platforms the service stops itself.
 */
package net.ralnetra.raysurvey.ntrip

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService

@AndroidEntryPoint
class NtripService : Hilt_NtripService() {

    @Inject
    lateinit var ntripManager: NtripManager

    @Inject
    lateinit var bluetoothService: MyBluetoothService

    companion object {
        private const val BACKGROUND_SERVICE_ID = 100
    }

    private var notification: NotificationCompat.Builder? = null
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val mountPoint = intent?.getStringExtra("Mount-Point")
        // A missing or empty "Mount-Point" extra starts nothing, and START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        if (mountPoint.isNullOrEmpty()) return START_NOT_STICKY
        // While already connected, a repeat start skips both the connect call and the registration
        // of the callbacks.
        if (!ntripManager.isConnected()) {
            ntripManager.connect(mountPoint)
            ntripManager.setEstablishedListener {
                // Notification channels exist only from API 26, so below that an empty channel id
                // is passed to the builder.
                val channelId = if (Build.VERSION.SDK_INT >= 26) {
                    createNotificationChannel("NTRIP_SERVICE" , "NTRIP Connection Service")
                } else ""
                val notification = NotificationCompat.Builder(this, channelId)
                        .apply {
                            setContentTitle(getString(R.string.ntrip))
                            setContentText(getString(R.string.ntrip_started))
                            setSmallIcon(R.drawable.ic_action_sync)
                            // Passing true makes the bar indeterminate, so the max and current
                            // values are not shown.
                            setProgress(100, 0, true)
                        }
                startForeground(BACKGROUND_SERVICE_ID, notification.build())
                this@NtripService.notification = notification
            }
            ntripManager.setDisconnectListener { _, _, _, _ ->
                if (Build.VERSION.SDK_INT >= 24) {
                    // Passing true also removes the notification, but the service itself stays
                    // started on this branch.
                    stopForeground(true)
                } else {
                    stopService(Intent(this, NtripService::class.java))
                }
            }
        }
        return START_NOT_STICKY
    }

    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }
}
