// Stand-in for the co.brimevio.plus push core: not the real SDK; the FCM module's API and the handler it gives FCM events to.
package co.brimevio.plus.fcm

import co.brimevio.plus.internal.BrimevioServiceApi
import com.google.firebase.messaging.RemoteMessage

interface BrimevioFCM : BrimevioServiceApi {
    val fcmHandler: FcmHandler
}

interface FcmHandler {
    fun onMessageReceived(message: RemoteMessage): Boolean
    fun onNewToken(token: String)
    fun onMessageSent(messageId: String)
    fun onDeletedMessages()
    fun onSendError(messageId: String, exception: Exception)
}
