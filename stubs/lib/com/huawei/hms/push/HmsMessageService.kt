// Stand-in for Huawei HMS push: not the real SDK; a push event reaches the service as an Intent (ACTION, extra "message_type";
// a received message carries its data as string extras) and is dispatched to the callbacks.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.huawei.hms.aaid.HmsInstanceId

open class HmsMessageService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras ?: return START_NOT_STICKY
        val messageId = extras.getString(EXTRA_MESSAGE_ID) ?: ""
        when (extras.getString(EXTRA_TYPE)) {
            TYPE_NEW_TOKEN -> onNewToken(extras.getString(EXTRA_TOKEN) ?: "")
            TYPE_SENT -> onMessageSent(messageId)
            TYPE_SEND_ERROR -> onSendError(messageId, Exception(extras.getString(EXTRA_ERROR)))
            TYPE_DELETED -> onDeletedMessages()
            else -> onMessageReceived(
                RemoteMessage(packageName, messageId, 0,
                    extras.keySet().filter { it != EXTRA_TYPE && it != EXTRA_MESSAGE_ID }
                        .associateWith { extras.getString(it) ?: "" })
            )
        }
        return START_NOT_STICKY
    }

    open fun onMessageReceived(message: RemoteMessage?) {}

    open fun onMessageSent(msgId: String) {}

    open fun onSendError(msgId: String, exception: Exception) {}

    /**
     * The base method stores the token that HmsInstanceId.getToken returns, so a subclass that
     * overrides it without calling super leaves getToken throwing. In HMS the default does nothing
     * and tokens come from the push server.
     */
    open fun onNewToken(token: String) {
        HmsInstanceId.getInstance(this).setToken(token)
    }

    open fun onDeletedMessages() {}

    companion object {
        const val ACTION = "com.huawei.push.action.MESSAGING_EVENT"
        const val EXTRA_TYPE = "message_type"
        const val EXTRA_MESSAGE_ID = "message_id"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_ERROR = "error"
        const val TYPE_NEW_TOKEN = "new_token"
        const val TYPE_SENT = "sent"
        const val TYPE_SEND_ERROR = "send_error"
        const val TYPE_DELETED = "deleted"
    }
}
