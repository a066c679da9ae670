/*
 * Receives HMS push callbacks and forwards them to the component's handler as tasks run through
 * cpuThread. Callbacks that arrive while no HmsComponent is registered are ignored. Received
 * messages are dropped unless their data marks them for this courier.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.hms.dagger.HmsComponent
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.cpuThread

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

import java.util.Locale

class HmsService : HmsMessageService() {
    /**
     * Looked up on every access rather than cached, so a component registered after this service
     * was created is still found.
     */
    private val hmsComponent: HmsComponent?
        get() {
            return BrimevioInternals.getComponent(HmsComponent::class.java)
        }

    override fun onDeletedMessages() {
        hmsComponent?.handler()
    }

    override fun onMessageReceived(hmsMessage: RemoteMessage?) {
        hmsComponent?.handler()?.let { handler ->
            val message = hmsMessage ?: return
            // Lowercased with Locale.ROOT before the comparison, so "Brimevio" also matches. A
            // missing courier key gives null, and the message is dropped.
            val courier = message.dataOfMap["courier"]?.toLowerCase(Locale.ROOT)
            if (courier != "brimevio") {
                // Only messages meant for the Brimevio courier are handled
                return
            }
            cpuThread(MessageReceivedTask(handler, message))
        }
    }

    override fun onMessageSent(messageId: String) {
        hmsComponent?.handler()?.let { handler ->
            cpuThread(MessageSentTask(handler, messageId))
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        hmsComponent?.handler()?.let { handler ->
            cpuThread(NewTokenTask(handler))
        }
    }

    override fun onSendError(messageId: String, cause: Exception) {
        hmsComponent?.handler()?.let { handler ->
            cpuThread(SendErrorTask(handler, messageId, cause))
        }
    }
}
