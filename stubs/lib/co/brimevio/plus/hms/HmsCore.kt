// Stand-in for the co.brimevio.plus push core (HMS module): not the real SDK; the handler of HMS service events, the HMS
// services it reaches, and the tasks and Rx pieces the HMS courier uses.
package co.brimevio.plus.hms

import android.content.Context
import co.brimevio.plus.messaging.CourierLounge
import co.brimevio.plus.messaging.ParcelSendException
import co.brimevio.plus.utils.log.Plog
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.push.RemoteMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

interface HmsHandler {
    fun onMessageReceived(message: RemoteMessage)
    fun onMessageSent(messageId: String)
    fun onNewToken()
    fun onSendError(messageId: String, cause: Exception)
}

class HmsHandlerImpl(
    private val hmsMessaging: HmsMessaging,
    private val hmsTokenStore: HmsTokenStore,
    private val courierLounge: CourierLounge
) : HmsHandler {
    override fun onMessageReceived(message: RemoteMessage) = courierLounge.onMessageReceived(message.dataOfMap)

    override fun onMessageSent(messageId: String) = hmsMessaging.messageRelay.onNext(SentMessageEvent(messageId, null))

    override fun onNewToken() {
        hmsTokenStore.revalidateRegistrationState().subscribe(
            { Plog.debug("HMS", "Registration state after new token", "State" to it) },
            { Plog.error("HMS", "Revalidating the HMS token failed", "Error" to it) })
    }

    override fun onSendError(messageId: String, cause: Exception) =
        hmsMessaging.messageRelay.onNext(SentMessageEvent(messageId, cause))
}

class HmsManifest(context: Context) {
    val appId: String = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
}

class HmsServiceManager(private val context: Context) {
    val messaging: HmsInstanceId get() = HmsInstanceId.getInstance(context)

    fun isAvailable() = true

    fun getPushClient(): com.huawei.hms.push.HmsMessaging = com.huawei.hms.push.HmsMessaging.getInstance(context)
}

class HmsMessaging(private val hmsServiceManager: HmsServiceManager) {
    val messageRelay: Subject<SentMessageEvent> = PublishSubject.create<SentMessageEvent>().toSerialized()

    fun send(message: RemoteMessage) = hmsServiceManager.getPushClient().send(message)
}

class SentMessageEvent(val messageId: String, val error: Exception?)

class SentMessageFilter(private val message: RemoteMessage) : Predicate<SentMessageEvent> {
    override fun test(event: SentMessageEvent) = event.messageId == message.messageId
}

object SentMessageHandler : Consumer<SentMessageEvent> {
    override fun accept(event: SentMessageEvent) {
        event.error?.let { throw ParcelSendException("Sending message ${event.messageId} through HMS failed", it) }
    }
}

class SendMessageOnSubscribe(private val hmsMessaging: HmsMessaging, private val message: RemoteMessage) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) = hmsMessaging.send(message)
}

class HmsTokenException(message: String, cause: Throwable?) : Exception(message, cause)

class MessageReceivedTask(private val handler: HmsHandler, private val message: RemoteMessage) : () -> Unit {
    override fun invoke() = handler.onMessageReceived(message)
}

class MessageSentTask(private val handler: HmsHandler, private val messageId: String) : () -> Unit {
    override fun invoke() = handler.onMessageSent(messageId)
}

class NewTokenTask(private val handler: HmsHandler) : () -> Unit {
    override fun invoke() = handler.onNewToken()
}

class SendErrorTask(private val handler: HmsHandler, private val messageId: String, private val cause: Exception) : () -> Unit {
    override fun invoke() = handler.onSendError(messageId, cause)
}
