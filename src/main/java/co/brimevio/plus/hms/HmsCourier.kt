/*
 * Implements the Courier contract on top of HMS push. Tokens and registration state come from
 * HmsTokenStore, and onTokenSyncing followed by onTokenSynced moves that state from syncing to
 * synced. sendParcel flattens a parcel into string data on a RemoteMessage and completes when
 * HmsMessaging's relay reports that message. The topic calls strip a "/topics/" prefix and turn
 * the push client's task into a Completable. Sending and the topic calls first check
 * HmsServiceManager.isAvailable().
 */
package co.brimevio.plus.hms

import android.content.Context

import co.brimevio.plus.hms.utils.AdvertisingIdSource
import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.messaging.Courier
import co.brimevio.plus.messaging.ParcelSendException
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.messaging.RegistrationState.*
import co.brimevio.plus.messaging.UpstreamParcel
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.safeSingleFromCallable

import com.huawei.hms.push.RemoteMessage
import com.squareup.moshi.JsonAdapter

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import javax.inject.Inject

class HmsCourier @Inject constructor(
        private val hmsServiceManager: HmsServiceManager,
        private val hmsMessaging: HmsMessaging,
        private val hmsTokenStore: HmsTokenStore,
        hmsManifest: HmsManifest,
        moshi: BrimevioMoshi
) : Courier {
    override val courierId: String = "hms"

    override val maxParcelSize: Int = 850

    private val upstreamAdapter: JsonAdapter<UpstreamParcel> = moshi.adapter(UpstreamParcel::class.java)
    /**
     * Used for nested maps and lists in sendParcel; serializeNulls keeps null entries inside them
     * as JSON null instead of dropping them.
     */
    private val genericAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java).serializeNulls()

    override fun advertisingId(context: Context): Single<String> {
        return Single.create(AdvertisingIdSource(context))
    }

    /**
     * Fetches the token on the io scheduler, then builds the map on the cpu scheduler under
     * "token" and "instance_id"; the instance id is read when the map step runs, not when this
     * method is called.
     */
    override fun getParcelData(): Single<Map<String, Any>> {
        return hmsTokenStore.fetchToken()
                .subscribeOn(ioThread())
                .observeOn(cpuThread())
                .map {
                    mapOf("token" to it, "instance_id" to hmsTokenStore.instanceId)
        }
    }

    /**
     * This courier sends no extra registration fields, so the result is always an empty map.
     */
    override fun getRegistrationData(): Single<Map<String, Any>> {
        return Single.just(emptyMap())
    }

    override fun getRegistrationState() = hmsTokenStore.registrationState

    override fun observeRegistrationState(): Observable<RegistrationState> {
        return hmsTokenStore.observeRegistrationState()
    }

    /**
     * Only a store in REGISTRATION_SYNCING is moved to REGISTRATION_SYNCED. In every other state
     * the success is only logged and the state is left as it is, so onTokenSyncing must run first
     * and nothing may change the state in between.
     */
    override fun onTokenSynced() {
        when (hmsTokenStore.registrationState) {
            REGISTRATION_SYNCING -> {
                Plog.trace("HMS", "Registration", "HMS token sync successful")
                hmsTokenStore.updateToken(RegistrationState.REGISTRATION_SYNCED)
            }
            NOT_REGISTERED -> {
                Plog.warn("HMS", "Registration", "HMS token sync was successful but no HMS token exists. The token was probably invalidated")
            }
            NEW_REGISTRATION -> {
                Plog.warn("HMS", "Registration", "HMS token sync was successful but new HMS token has been generated. Will need to register again")
            }
            REGISTRATION_SYNCED -> {
                Plog.warn("HMS", "Registration", "HMS token sync was successful but registration has already been performed")
            }
            UNAVAILABLE -> {
                Plog.warn("HMS", "Registration", "HMS token sync successful message received but HMS is unavailable.")
            }
        }
    }

    override fun onTokenSyncing() {
        hmsTokenStore.updateToken(RegistrationState.REGISTRATION_SYNCING)
    }

    override fun revalidateRegistrationState(): Single<RegistrationState> {
        return hmsTokenStore.revalidateRegistrationState()
    }

    /**
     * Builds the RemoteMessage in a callable, then waits on the relay for the first item that
     * passes SentMessageFilter for that message. SentMessageHandler sees that item, and the
     * Completable ends without emitting it.
     */
    override fun sendParcel(parcel: UpstreamParcel): Completable {
        return safeSingleFromCallable {
            if (!hmsServiceManager.isAvailable()) {
                throw ParcelSendException("Firebase services have not been initialized")
            }
            // The parcel id becomes the message id, and each top-level parcel field becomes one
            // string data entry.
            val remoteMessage = RemoteMessage.Builder("push.hcm.upstream").apply {
                setMessageId(parcel.parcelId)
                setTtl(10)

                (upstreamAdapter.toJsonValue(parcel) as Map<*, *>).forEach {
                    // Maps and lists are written as JSON text and everything else through string
                    // conversion, so a string field abc is stored as abc, while a list field ["a"]
                    // is stored as the text ["a"].
                    val jsonValue = when(it.value) {
                        is Map<*, *> -> genericAdapter.toJson(it.value)
                        is List<*> -> genericAdapter.toJson(it.value)
                        else -> "${it.value}"
                    }
                    addData("${it.key}", jsonValue)
                }
            }.build()
            remoteMessage
        }.flatMapCompletable { remoteMessage ->
            // Sends the message on subscription and completes once the relay reports it
            hmsMessaging.messageRelay
                    .subscribeOn(cpuThread())
                    .observeOn(cpuThread())
                    .filter(SentMessageFilter(remoteMessage))
                    .take(1)
                    .doOnNext(SentMessageHandler)
                    .ignoreElements()
                    .doOnSubscribe(SendMessageOnSubscribe(hmsMessaging, remoteMessage))
        }
    }

    /**
     * Availability is checked when this method is called, not when the returned Completable is
     * subscribed. A topic "/topics/news" is sent as "news", and "news" is sent unchanged. The push
     * client call runs on the io scheduler, and SubscribeCompleteListener ends the Completable
     * from the task result.
     */
    override fun subscribeTopic(topic: String): Completable {
        return if (!hmsServiceManager.isAvailable()) {
            Completable.error(HmsSubscriptionException(
                "Cannot subscribe HMS to topic, HMS has not been initialized", null))
        } else {
            val cleanTopic = if (topic.startsWith("/topics/")) {
                topic.removePrefix("/topics/")
            } else {
                topic
            }
            Completable.create { emitter ->
                hmsServiceManager.getPushClient().subscribe(cleanTopic)
                        .addOnCompleteListener(SubscribeCompleteListener(emitter))
            }.subscribeOn(ioThread())
                    .doOnSubscribe(SubscribeLogger(cleanTopic))
        }
    }

    /**
     * Mirrors subscribeTopic with the same call-time availability check and prefix stripping.
     * UnsubscribeCompleteListener turns the task result into completion or an
     * HmsSubscriptionException.
     */
    override fun unsubscribeTopic(topic: String): Completable {
        return if (!hmsServiceManager.isAvailable()) {
            Completable.error(HmsSubscriptionException(
                "Cannot unsubscribe HMS from topic, HMS has not been initialized", null))
        } else {
            val cleanTopic = if (topic.startsWith("/topics/")) {
                topic.removePrefix("/topics/")
            } else {
                topic
            }
            Completable.create { emitter ->
                hmsServiceManager.getPushClient().unsubscribe(cleanTopic)
                        .addOnCompleteListener(UnsubscribeCompleteListener(emitter))
            }.subscribeOn(ioThread())
                    .doOnSubscribe(UnsubscribeLogger(cleanTopic))
        }
    }

    /**
     * Error type for the topic calls. The cause is null when the push service was unavailable and
     * holds the task's exception when a subscribe or unsubscribe task failed.
     */
    class HmsSubscriptionException(message: String, cause: Throwable?)
        : Exception(message, cause)

    override fun toString(): String {
        return "HMS Courier"
    }
}
