/*
 * Receives Firebase Cloud Messaging callbacks and passes each one to the Brimevio FCM handler when
 * that module is present, then to the superclass. When the handler does not claim an incoming
 * message, that message becomes a local notification on a high-importance channel before the
 * superclass sees it. On Android O and later, the notification helper first creates its channel,
 * and it posts every notification under one fixed id.
 */
package net.ralnetra.raysurvey.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import co.brimevio.plus.Brimevio
import co.brimevio.plus.fcm.FcmHandler
import co.brimevio.plus.fcm.BrimevioFCM
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import net.ralnetra.raysurvey.R

class FirebaseService : FirebaseMessagingService() {
    /**
     * Resolved once when the service is created; null when the Brimevio FCM module is unavailable,
     * and then every callback below only reaches the superclass.
     */
    private val fcmHandler: FcmHandler? = Brimevio.getBrimevioService(BrimevioFCM::class.java)?.fcmHandler

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages that Brimevio reports as handled are not shown here and skip the superclass call.
        if (fcmHandler?.onMessageReceived(message) == true) {
            return
        }
        createFcmNotification(message)
        super.onMessageReceived(message)
    }

    private fun createFcmNotification(message: RemoteMessage) {
        var channelId: String? = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel is created again for every message; creating a
            // channel whose id already exists keeps the existing channel, so repeating the call is
            // harmless.
            channelId = createNotificationChannel("FCM_SERVICE", "FCM_SERVICE")
        }
        // Title and body come from the message's notification payload; when the message has none,
        // both are null and the notification has no text.
        val notification = NotificationCompat.Builder(this, channelId!!)
            .setContentTitle(message.notification?.title)
            .setContentText(message.notification?.body)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message.notification?.body)
            )
            .build()
        // The fixed id 1 makes each new message replace the notification still shown for the
        // previous one.
        NotificationManagerCompat.from(this).notify(1, notification)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String? {
        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

        val service =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    /**
     * Token and send events are only forwarded, and this class keeps no state for them.
     */
    override fun onNewToken(token: String) {
        fcmHandler?.onNewToken(token)
        super.onNewToken(token)
    }

    override fun onMessageSent(msgId: String) {
        fcmHandler?.onMessageSent(msgId)
        super.onMessageSent(msgId)
    }

    override fun onDeletedMessages() {
        fcmHandler?.onDeletedMessages()
        super.onDeletedMessages()
    }

    override fun onSendError(msgId: String, exception: Exception) {
        fcmHandler?.onSendError(msgId, exception)
        super.onSendError(msgId, exception)
    }
}
